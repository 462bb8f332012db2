import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import com.android.tools.build.jetifier.processor.TransformationResult;

import java.io.File;
import java.util.Set;

/**
 * Rewrites one library (jar or aar) from the support library to AndroidX with Google's jetifier
 * (jetifier-processor and its default config), as the Android Gradle plugin does for old libraries.
 * A library with no support references is copied unchanged.
 * usage (run by build/android.sh): java -cp JETIFIER_CLASSPATH build/Jetify.java IN OUT
 */
public class Jetify {

    public static void main(String[] args) {
        File in = new File(args[0]);
        File out = new File(args[1]);
        // getAbsoluteFile gives a bare file name a parent, so mkdirs still has a directory to
        // create instead of a null parent.
        out.getAbsoluteFile().getParentFile().mkdirs();
        // An output left from an earlier run is removed first; when there is none, delete only
        // returns false.
        out.delete();
        // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing,
        // allowAmbiguousPackages, stripSignatures, dataBindingVersion, timestampsPolicy
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        TransformationResult result = processor.transform2(Set.of(new FileMapping(in, out)), true, false);
        // A count of zero means no support references were found and the library went through as
        // is.
        System.out.println("jetify: " + in.getName() + (result.getNumberOfLibsModified() > 0 ? " rewritten" : " unchanged")
                + " -> " + out);
    }
}

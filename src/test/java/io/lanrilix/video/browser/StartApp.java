/*
 * Boots the app as a launcher would, on a fixed 411x891 dp xxhdpi screen with native graphics.
 * After the loads settle it saves the window as a PNG, at the path given by the screen.png system
 * property or else target/screen.png, and prints every visible non-empty text in tree order.
 */
package io.lanrilix.video.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): launches the manifest's launcher activity
 * with the stand-ins running, lets the loads settle, writes a PNG of the screen and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startStandIns();
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is resolved by name from the launch intent, so it is whichever
        // activity the manifest marks as launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        TestSupport.settle();
        // A fixed two-second sleep between two settles gives work that settle does not watch time
        // to post to the main looper; the second settle then runs what was posted.
        Thread.sleep(2000);
        TestSupport.settle();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With native graphics mode, draw renders
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screen.png", "target/screen.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen: " + out.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Depth-first walk. A view with no visible rectangle is skipped together with its whole
     * subtree, so hidden layouts print nothing.
     */
    private static void printTexts(View view) {
        if (!view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

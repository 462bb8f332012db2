#!/usr/bin/env bash
# Prepares the Android side of the Maven build (run by maven-antrun-plugin in generate-sources):
# unpacks the aar libraries (classes onto the class path, res for aapt), pins the committed R ids
# (build/public_xml.py), compiles the resources with aapt into resources.ap_ and the libraries'
# R classes, writes Robolectric's test_config.properties, and makes the stand-ins' certificates.
# usage: build/android.sh OUT_DIR STANDIN_ADDRESS
set -euo pipefail
D=$1
ADDR=${2:-127.0.0.1}
T=$(dirname "$D")
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$D/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# Support-library libraries (copied by the pom into jetify/in) rewritten to AndroidX with build/Jetify.java:
# a jar's classes onto the class path, an aar unpacked below with the others.
mkdir -p "$D/jetify/out"
for lib in "$D"/jetify/in/*; do
    [ -f "$lib" ] || continue
    out="$D/jetify/out/$(basename "$lib")"
    if [ ! -f "$out" ] || [ "$lib" -nt "$out" ]; then
        java -cp "$(cat "$D/jetify/classpath.txt")" build/Jetify.java "$lib" "$out"
        case "$out" in *.jar) unzip -qo "$out" -d "$T/classes" -x 'META-INF/*' ;; esac
    fi
done

res_args=() packages=()
for aar in "$D"/aars/*.aar "$D"/jetify/out/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$D/aar/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'; done
        # aapt 1 takes <item type="id"/> where newer libraries write <id/>.
        # It also rejects a format on a framework attribute, and an @id that the layout declares further down.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

python3 build/public_xml.py "$D/gen-res" src/main/res src/main/java/io/lanrilix/video/browser/R.java \
    "$D/aar/androidx.recyclerview.recyclerview/res" src/main/java/androidx/recyclerview/R.java

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S "$D/gen-res" -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -F "$D/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$extra"
# The committed R classes are the ones compiled.
rm -f "$T/generated-sources/r/io/lanrilix/video/browser/R.java" "$T/generated-sources/r/androidx/recyclerview/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$D/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=io.lanrilix.video.browser
PROPS

if [ -f stubs/web/make-certs.sh ]; then
    bash stubs/web/make-certs.sh "$D/certs" "$ADDR"
fi

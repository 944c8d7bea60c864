#!/bin/bash
# Unpacks the AARs onto the class paths and makes R and the resource table with Debian's aapt
# (../shared/ANDROID-BUILD.md). Called by the pom at generate-sources; $1 is the project root.
set -e
cd "$1"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/exploded $T/generated-sources/r
res_args=()
packages=()
for aar in $T/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/exploded/$name
    [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
    # compile-scope AARs go onto the main class path, test-only ones onto the test class path
    if [ -f "$T/aar/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    if [ -f "$T/aar/$name.aar" ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
# the plug-in ships no assets; the game's are stood for by the tests' own
assets=()
[ -d src/test/assets ] && assets=(-A src/test/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -I $FRAMEWORK "${assets[@]}" --extra-packages "$extra" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zentertain.unity.tortanix
PROPS

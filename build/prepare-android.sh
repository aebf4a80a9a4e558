#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpacks the AARs that the dependency plugin
# copied, puts their classes on the class path, makes R and the resource package (.ap_) with
# Debian's aapt, builds the native lamemp3 library, and writes Robolectric's test_config.properties.
# Usage: prepare-android.sh BUILD_DIR CLASSES_DIR TEST_CLASSES_DIR JAVA_HOME
set -euo pipefail
cd "$(dirname "$0")/.."
build=$1 classes=$2 testClasses=$3 javaHome=$4
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$build/aars-unpacked
mkdir -p "$unpacked" "$classes" "$testClasses" "$build/generated-sources/r" "$build/native"

unpack() { # aar dir, classes dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}
unpack "$build/aars/main" "$classes"
unpack "$build/aars/test" "$testClasses"

resArgs=() packages=()
for dir in "$unpacked"/*; do
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ] && [ -e "$build/aars/main/$(basename "$dir").aar" ]; then
        resArgs+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$build/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${resArgs[@]}" \
    --extra-packages "$extra" -I "$framework" -F "$build/resources.ap_"

gcc -shared -fPIC -O2 -I"$javaHome/include" -I"$javaHome/include/linux" \
    src/main/c/lamemp3.c -lmp3lame -o "$build/native/liblamemp3.so"

mkdir -p "$testClasses/com/android/tools"
cat > "$testClasses/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$build/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.soltatra.hurecord
PROPS

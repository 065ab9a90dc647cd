#!/bin/bash
# Unpacks the AAR libraries that copy-dependencies put under target/aar, puts their classes on the
# class path and makes R and the resource table with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=""
PACKAGES=com.dorvivio.swyftapisdk
for aar in $T/aar/main/*.aar; do
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    unzip -qq -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d $T/classes; done
    [ -d "$dir/res" ] && RES="$RES -S $dir/res"
    PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
# Robolectric's own test-scope AARs go onto the test class path.
for aar in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] && continue
    dir=$T/aar-unpacked/test-$(basename "$aar" .aar)
    unzip -qq -o "$aar" -d "$dir"
    unzip -qq -o "$dir/classes.jar" -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res $RES --extra-packages "$PACKAGES" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.welvario.android.swyftapi
PROPS

#!/bin/sh
# What the Android Gradle build does before kotlinc, for Maven: unpacks the AARs that Maven copied
# to target/aar, makes R (target/gen) and the resource APK with Debian's aapt, and tells Robolectric
# where they are (com/android/tools/test_config.properties).
set -e
T=$PWD/target
rm -rf "$T/aar-classes" "$T/aar-res" "$T/gen"
mkdir -p "$T/aar-classes" "$T/aar-res" "$T/gen" "$T/test-classes/com/android/tools"
RES="" PACKAGES=""
for aar in "$T"/aar/*.aar; do
    dir="$T/aar-res/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$T/aar-classes"; fi
    if [ -d "$dir/res" ]; then RES="$RES -S $dir/res"; fi
    PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
# API 29's framework resources have no android:lStar
sed -i '/lStar/d' "$T/aar-res/androidx.core.core/res/values/values.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" -F "$T/resources.ap_" \
    --extra-packages "${PACKAGES#:}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.pelralor
END

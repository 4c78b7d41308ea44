#!/bin/bash
# Android resource step of the Maven build (called by maven-antrun-plugin in generate-sources):
# puts the classes of the unpacked AARs on the class path (target/classes), generates R for the
# app and for each AAR with Debian's aapt, and writes the config Robolectric reads its resources from.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for file in $(find $T/aar -name '*.aar'); do
    if [ ! -d "${file%.aar}" ]; then unzip -qo "$file" -d "${file%.aar}"; fi
done
for aar in $(find $T/aar -name AndroidManifest.xml -printf '%h\n' | sort); do
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.apk \
    ${extra:+--extra-packages $extra}
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.evroria.applicationlockes
PROPS

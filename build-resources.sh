#!/bin/bash
# Run by Maven (generate-sources): puts the classes of the support AARs on the class path, makes
# R.java and the resource apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res

RES=(-S src/main/res)
PACKAGES=""
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar -d "$T/aar-res/$name"
    unzip -qo "$T/aar-res/$name/classes.jar" -x 'META-INF/*' -d $T/classes
    if unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
        unzip -qo "$aar" 'res/*' -d "$T/aar-res/$name"
        RES+=(-S "$T/aar-res/$name/res")
    fi
    if [ -n "$(unzip -p "$aar" R.txt 2>/dev/null)" ]; then
        pkg=$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)
        PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
    fi
done
# AARs that only the tests need (androidx.test:monitor for Robolectric)
for aar in $T/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -e "$T/aar/$name.aar" ] && continue
    unzip -qo "$aar" classes.jar -d "$T/aar-res/$name"
    unzip -qo "$T/aar-res/$name/classes.jar" -x 'META-INF/*' -d $T/test-classes
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
    -I $FRAMEWORK --extra-packages "$PACKAGES" -F $T/resources.ap_ -J $T/generated-sources/r

BASE=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$BASE/$T/resources.ap_
EOF

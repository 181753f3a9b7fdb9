#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that it copied to target/aars, puts their
# classes into target/classes, and runs Debian's aapt over the app's and the AARs' resources. That
# writes the AARs' R classes and target/shopkeeper.ap_, which Robolectric loads through
# com/android/tools/test_config.properties. The app keeps its own R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
gen=$t/generated-sources/aapt
rm -rf $t/aar $gen
mkdir -p $t/aar $gen $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qq -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'; fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [ -d "$d/res" ] || continue
    # aapt v1 knows neither <id name="x"/> nor android:lStar (API 31).
    if [ -f "$d/res/values/values.xml" ]; then
        sed -i -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' "$d/res/values/values.xml"
    fi
    res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $t/shopkeeper.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm $gen/com/example/shopkeeper/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.shopkeeper\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/shopkeeper.ap_" > $t/test-classes/com/android/tools/test_config.properties

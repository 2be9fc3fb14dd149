#!/usr/bin/env bash
# The resource step of the Maven build (generate-sources). Maven puts no AAR on a class path, so this
# unpacks each AAR in target/aars into target/classes, compiles the app's and the libraries'
# resources with Debian's aapt into the resource apk that Robolectric reads, and compiles the
# libraries' R classes. The app's own R.java is checked in; public.xml keeps its ids.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    if [ -d "$d/res" ]; then
        # aapt rejects the <id name="x"/> shorthand.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$d/res")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/gen -F $t/resources.ap_
rm $t/gen/io/nordanex/R.java
find $t/gen -name R.java > $t/r-sources
javac -nowarn -d $t/classes @$t/r-sources
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=io.nordanex
PROPERTIES

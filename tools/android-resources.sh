#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/aar-classes, res into
# target/aar-res/<name>), then links the app's resources with Debian's aapt into R.java and the
# resource package that Robolectric loads (target/resources.apk).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-classes $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-classes $T/aar-res $T/generated-sources/r $T/aar-tmp
packages=()
res_dirs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  tmp=$T/aar-tmp/$name
  rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -q -o "$aar" -d "$tmp"
  [ -f "$tmp/classes.jar" ] && unzip -qq -o "$tmp/classes.jar" -d $T/aar-classes
  for lib in "$tmp"/libs/*.jar; do [ -f "$lib" ] && unzip -qq -o "$lib" -d $T/aar-classes; done
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    mv "$tmp/res" $T/aar-res/$name
    res_dirs+=(-S $T/aar-res/$name)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
rm -rf $T/aar-tmp
# aapt 1 rejects three constructs that newer AARs use: rewrite the unpacked copies.
find $T/aar-res -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
find $T/aar-res -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_dirs[@]}" \
  -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.apk
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.quatetia.grocery
PROPS

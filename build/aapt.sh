#!/usr/bin/env bash
# Makes R.java for the app and for each library that reads its own R, and the resource package
# that Robolectric loads, with Debian's aapt (v1) against its API-29 framework-res.apk.
# Usage: aapt.sh AAR_DIR TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
aars=$1 target=$2 framework=$3
cd "$(dirname "$0")/.."
res_dirs=()
packages=()
for dir in "$aars"/*/; do
  manifest="$dir/AndroidManifest.xml"
  [ -f "$manifest" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
  [ -d "$dir/res" ] || continue
  if [ ! -f "$dir/.aapt1" ]; then
    # aapt v1 reads neither <id> tags, formats on android: attributes nor forward @id/ references.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -0pi -e \
      's/<id name=/<item type="id" name=/g; s#(<item type="id" name="[^"]*")\s*/>#$1/>#g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    touch "$dir/.aapt1"
  fi
  res_dirs+=(-S "$dir/res")
done
# aapt v1 has no navigation resource type: the graphs go in as xml resources.
rm -rf "$target/res" && cp -r src/main/res "$target/res"
if [ -d "$target/res/navigation" ]; then
  mkdir -p "$target/res/xml" && mv "$target/res/navigation/"* "$target/res/xml/" && rmdir "$target/res/navigation"
  find "$target/res" -name '*.xml' -exec sed -i 's#@navigation/#@xml/#g' {} +
fi
# Nor forward @id/ references, which the graphs and layouts use.
find "$target/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com.cyrilin.receiver$' | sort -u | paste -sd: -)
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S "$target/res" "${res_dirs[@]}" \
  -I "$framework" --extra-packages "$extra" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.cyrilin.receiver
android_merged_assets=$PWD/src/main/assets
PROPS

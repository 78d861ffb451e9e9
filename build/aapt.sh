#!/usr/bin/env bash
# Makes R.java (for com.tencent.mttkankan and the other R packages the files import) and the
# resource package with Debian's aapt, and tells Robolectric where both are.
set -e
out="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
app="$root/001_com/src/main"
mkdir -p "$out/generated-sources/r" "$out/test-config/com/android/tools"
# The app's assets plus the skins built from src/main/skin/<name> (assets skin/<name>.qbs).
rm -rf "$out/assets" && mkdir -p "$out/assets/skin"
[ -d "$app/assets" ] && cp -R "$app/assets/." "$out/assets/"
for skin in "$app"/skin/*/; do
  [ -f "$skin/AndroidManifest.xml" ] || continue
  aapt package -f -M "$skin/AndroidManifest.xml" -S "$skin/res" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/assets/skin/$(basename "$skin").qbs"
done
assets=(-A "$out/assets")
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$app/AndroidManifest.xml" -S "$app/res" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" \
  --extra-packages com.tencent.mtt.external:com.tencent.mtt.external.res.base:com.tencent.mtt.external.res.common:com.tencent.mtt.external.resource.common:com.tencent.mtt.external.resources.base
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$app/AndroidManifest.xml
android_custom_package=com.tencent.mttkankan
PROPS

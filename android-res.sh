#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR dependency to target/aar/. It unpacks each AAR, merges its classes into
# target/aar-classes/ (kotlinc's and surefire's class path), compiles src/main/res plus every
# AAR's res/ and assets/ with Debian's aapt into target/resources.ap_ with R.java for the app and
# every library package, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target; A=$T/aar; R=$T/generated-sources/r; C=$T/aar-classes; S=$T/assets
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$R" "$C" "$S"; mkdir -p "$R" "$C" "$S" "$T/test-classes/com/android/tools"
pkg_of() { if [ -f "$1" ]; then sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; fi; }
app_pkg=$(pkg_of src/main/AndroidManifest.xml)
res=(-S src/main/res); pkgs=()
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$S"; fi
for f in "$A"/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$C"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$S"; fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    p=$(pkg_of "$d/AndroidManifest.xml")
    if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$S" \
  -I "$FRAMEWORK" -J "$R" ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
rm -f "$A"/*.aar   # copy-dependencies copies them again next build; no stale versions linger
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$app_pkg
PROPS

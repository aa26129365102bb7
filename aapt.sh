#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes, compiles src/main/res with the AARs' resources
# through Debian's aapt (R.java into the generated sources, the resource package into target/), and
# writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
gen=$1 aars=$2 out=$3
mkdir -p "$gen" "$out/classes/com/android/tools"
res=() pkgs=()
tr ':' '\n' < "$aars/aars.txt" | while read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] && unzip -qo "$aar" -d "$aars/$(basename "$aar" .aar)"
done
for d in "$aars"/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$out/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.selrivio.puzzle.numpuz
PROPS

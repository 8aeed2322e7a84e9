#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aars, target/test-aars) and links the app's and the
# libraries' resources with Debian's aapt in one run, so every R class gets the same ids.
# Output: R.java under target/generated-sources/r, target/resources.ap_ for Robolectric.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$top/target}
unpacked=$out/aar-unpacked
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$unpacked" "$out/generated-sources/r"
mkdir -p "$unpacked" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

unpack() { # aar, folder its classes go to
  local name dir jar
  name=$(basename "$1" .aar); dir=$unpacked/$name
  mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  return 0
}
for aar in "$out"/aars/*.aar; do unpack "$aar" "$out/classes"; done
for aar in "$out"/test-aars/*.aar; do
  [ -f "$out/aars/$(basename "$aar")" ] || unpack "$aar" "$out/test-classes"
done

# This aapt predates the <id name="x"/> form of newer values files.
find "$unpacked" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"( */>|></id>)#<item type="id" name="\1"/>#g' {} +

# androidx.core declares android:lStar (API 31), which Debian's framework-res lacks.
stub=$out/lstar-stub
mkdir -p "$stub/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$stub/AndroidManifest.xml"
cat > "$stub/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$stub/AndroidManifest.xml" -S "$stub/res" -F "$stub/stub.apk"

args=() packages=()
for dir in "$unpacked"/*/; do
  if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -f "$out/resources.ap_"
status=0
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" \
  -I "$stub/stub.apk" -I "$framework" -S "$top/src/main/res" "${args[@]}" \
  --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_" > "$out/aapt.log" 2>&1 || status=$?
grep -v 'beyond type entryCount' "$out/aapt.log" || true
[ "$status" -eq 0 ] || { echo "aapt failed" >&2; exit 1; }

printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$out/resources.ap_" "$top/src/main/AndroidManifest.xml" \
  > "$out/test-classes/com/android/tools/test_config.properties"

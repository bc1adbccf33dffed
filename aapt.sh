#!/usr/bin/env bash
# Packages src/main/res with the AARs' res/ into target/resources.ap_ (the apk Robolectric loads)
# and generates the libraries' R classes. The project's own R.java files are given, so aapt's copy
# of those is deleted; res/values/public.xml pins their ids.
set -euo pipefail
cd "$(dirname "$0")"
out=${AAPT_OUT:-target}
gen=$out/generated-sources/r
lib=$out/libres
rm -rf "$gen" "$lib"
mkdir -p "$gen" "$lib" "$out/test-classes/com/android/tools"
args=()
pkgs=()
for dir in aars/target/aar/*/; do
  name=$(basename "$dir")
  if [ -d "$dir/res" ]; then
    cp -r "$dir/res" "$lib/$name"
    # aapt1 knows neither the <id name="x"/> shorthand nor android:lStar (missing from its framework).
    grep -rlE '<id name=|android:lStar' "$lib/$name" | while read -r f; do
      sed -i -e 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|g' -e '/android:lStar/d' "$f"
    done || true
    args+=(-S "$lib/$name")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$out/resources.ap_" -J "$gen" --extra-packages "$extra" --output-text-symbols "$out"
[ -f "$out/resources.ap_" ] || { echo "aapt produced no resources.ap_" >&2; exit 1; }
# The project's own R classes are the given ones.
rm -rf "$gen/ru" "$gen/com/drareno"
echo "android_resource_apk=$(cd "$out" && pwd)/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
# Robolectric registers the manifest's receivers only from the merged manifest.
echo "android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml" >> "$out/test-classes/com/android/tools/test_config.properties"

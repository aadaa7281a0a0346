#!/usr/bin/env bash
# Puts the AARs that Maven copied into target/aar/<main|test> on the class path, and (for main)
# compiles the app's resources with Debian's aapt into R.java and target/android/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
kind="$1"
out=target/aar/$kind/unpacked
classes=target/classes
[ "$kind" = test ] && classes=target/test-classes
mkdir -p "$classes"
rm -rf "$out"
for aar in target/aar/"$kind"/*.aar; do
  [ -e "$aar" ] || continue
  dir="$out/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
done
[ "$kind" = main ] || exit 0

args=()
packages=()
for dir in "$out"/*/; do
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p target/generated-sources/r target/android
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J target/generated-sources/r -F target/android/resources.ap_

#!/usr/bin/env bash
# The resource step of the build (run by Maven in generate-sources):
# unpacks each aar, puts its classes into target/classes, and runs Debian's aapt
# over the app's res and every aar's res to make R (for the app and each aar's
# package) and the resources .ap_ that Robolectric reads.
# Usage: aapt.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
gen=$target/generated-sources/r
mkdir -p "$target/aars" "$target/classes" "$gen"
res=()
packages=()
for aar in $(tr ':' ' ' < "$target/aar-classpath.txt"); do
  dir=$target/aars/$(basename "$aar" .aar)
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$target/classes" -x 'META-INF/*'; fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$gen" -F "$target/resources.ap_"

#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path (target/classes), and makes R and target/resources.ap_
# with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
U=$T/aars-unpacked
GEN=$T/generated-sources/r
rm -rf "$U" "$GEN"
mkdir -p "$U" "$GEN" "$T/classes"
res=()
pkgs=(com.vellalia.technology)
for aar in "$T"/aars/*.aar; do
  d=$U/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"

#!/usr/bin/env bash
# Android build steps that plain Maven cannot do, run by exec-maven-plugin in generate-sources.
# Input: target/android/aars-main.txt and aars-test.txt (':'-separated AAR paths, written by
# maven-dependency-plugin:build-classpath with includeTypes=aar).
#  1. unzip every AAR into target/android/aar/<name>/
#  2. its classes.jar (+ libs/*.jar) into target/classes (main AARs) or target/test-classes (test-only AARs)
#  3. aapt over src/main/res + each main AAR's res/: R.java for the app package and for every library
#     package (--extra-packages), and target/android/resources.ap_ for Robolectric (test_config.properties).
# Needs Debian packages: aapt, android-framework-res, unzip.
set -euo pipefail
T=target
OUT=$T/android
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
rm -rf "$OUT/aar" "$GEN"
mkdir -p "$OUT/aar" "$GEN" "$T/classes" "$T/test-classes"

res_args=(-S src/main/res)
pkgs=()
n=0
unpack() { # $1 = list file, $2 = class output dir, $3 = main|test
  local aars=() aar d pkg j
  if [ -s "$1" ]; then IFS=: read -r -a aars < "$1" || true; fi
  for aar in "${aars[@]}"; do
    n=$((n + 1))
    d=$OUT/aar/$n-$(basename "$aar" .aar)   # numbered: android.arch.{core,lifecycle}:runtime-1.1.1 clash
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2"; fi
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi; done
    [ "$3" = main ] || continue
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res_args+=(-S "$d/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  done
}
unpack "$OUT/aars-main.txt" "$T/classes" main
unpack "$OUT/aars-test.txt" "$T/test-classes" test

asset_args=()
if [ -d src/main/assets ]; then asset_args=(-A src/main/assets); fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" -J "$GEN" -F "$OUT/resources.ap_" \
  ${extra:+--extra-packages "$extra"}

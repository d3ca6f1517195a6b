#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (main: the app's, test: the
# tests' own) onto the class paths, then makes R (package app, plus dla.admob and every AAR
# package) and the resources package target/resources.ap_ with Debian's aapt, and points
# Robolectric at it. Called by the pom in generate-sources; $1 is framework-res.apk.
set -e
T=target
rm -rf $T/aar $T/gen
mkdir -p $T/aar $T/gen $T/classes $T/test-classes/com/android/tools
RES=() ASSETS=() PKGS=dla.admob
for kind in main test; do
  if [ $kind = main ]; then OUT=$T/classes; else OUT=$T/test-classes; fi
  for a in $T/aars/$kind/*.aar; do
    [ -e "$a" ] || continue
    [ $kind = main ] || [ ! -e $T/aars/main/$(basename "$a") ] || continue
    d=$T/aar/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d $OUT -x 'META-INF/*'; fi
    done
    [ $kind = main ] || continue
    if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
    if [ -d "$d/assets" ]; then ASSETS+=(-A "$d/assets"); fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then PKGS="$PKGS:$p"; fi
  done
done
aapt package -f -m --auto-add-overlay -J $T/gen -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" -A src/main/assets "${ASSETS[@]}" -I "$1" \
  --custom-package app --extra-packages "$PKGS" -F $T/resources.ap_
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties

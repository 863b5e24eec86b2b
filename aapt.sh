#!/bin/sh
# Resource step, run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# copied the AARs to target/aar (main) and target/aar-test (test only). Needs: aapt, android-framework-res, unzip.
#  1. unpack each AAR; its classes.jar content goes to target/classes (target/test-classes for aar-test)
#  2. aapt v1 over app res + every AAR res (+ the app's assets) -> target/app.ap_ ; library R classes -> target/generated-sources/aapt
#  3. com/android/tools/test_config.properties tells Robolectric where the manifest and the resource apk are
set -eu
T=$(cd "${1:-target}" && pwd)
B=$(pwd)
FW=/usr/share/android-framework-res/framework-res.apk
[ -f "$FW" ] || { echo "missing $FW: apt-get install aapt android-framework-res" >&2; exit 1; }
GEN=$T/generated-sources/aapt
rm -rf "$T/aar-x" "$GEN" "$T/app-res"; mkdir -p "$T/aar-x" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # $1 = aar, $2 = where its classes go
  d=$T/aar-x/$(basename "$1" .aar); mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$2"; fi
}
cp -r "$B/src/main/res" "$T/app-res"
RES="-S $T/app-res"; PKGS=""
for aar in "$T"/aar/*.aar; do
  unpack "$aar" "$T/classes"
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R class only for the packages whose classes use their own R
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -aq "$(echo "$pkg" | tr . /)/R\\$"; then PKGS="$PKGS:$pkg"; fi
done
for aar in "$T"/aar-test/*.aar; do if [ -f "$aar" ]; then unpack "$aar" "$T/test-classes"; fi; done
# constraintlayout 2.0.x puts format= on android: attrs in styleables, which aapt v1 rejects
for v in "$T"/aar-x/constraintlayout-2*/res/values/values.xml; do
  if [ -f "$v" ]; then sed -i -E 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g' "$v"; fi
done
# aapt v1 aborts ("First type is not attr!") unless attr is type 0x01: if public.xml puts attr
# at 0xNN, let aapt build with types 01 and NN exchanged, then exchange them back.
AT=$(grep 'type="attr"' "$T/app-res/values/public.xml" 2>/dev/null | sed -n 's/.*id="0x7f\(..\).*/\1/p' | head -1)
if [ -n "$AT" ] && [ "$AT" != 01 ]; then
  sed -i -e "s/id=\"0x7f01/id=\"0x7fZZ/" -e "s/id=\"0x7f$AT/id=\"0x7f01/" -e "s/id=\"0x7fZZ/id=\"0x7f$AT/" "$T/app-res/values/public.xml"
fi

# manifest attributes newer than framework-res (API 29) are left out of aapt's copy; Robolectric reads the original
mkdir -p "$T/mf"; sed -E 's/android:dataExtractionRules="[^"]*"//' "$B/src/main/AndroidManifest.xml" > "$T/mf/AndroidManifest.xml"
ASSETS=""; if [ -d "$B/src/main/assets" ]; then ASSETS="-A $B/src/main/assets"; fi
aapt package -f --auto-add-overlay --no-crunch -M "$T/mf/AndroidManifest.xml" $RES $ASSETS -I "$FW" \
  -F "$T/app-raw.ap_" -m -J "$GEN" --extra-packages "${PKGS#:}"
if [ -n "$AT" ] && [ "$AT" != 01 ]; then
  java "$B/tools/ResTypeSwap.java" "$T/app-raw.ap_" "$T/app.ap_" 0x01 "0x$AT"
  find "$GEN" -name R.java -exec sed -i -e "s/0x7f01/0x7fZZ/g" -e "s/0x7f$AT/0x7f01/g" -e "s/0x7fZZ/0x7f$AT/g" {} +
else
  cp "$T/app-raw.ap_" "$T/app.ap_"
fi
# the app's own R is the hand-kept one in src/main/java
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
rm -f "$GEN/$(echo "$APP_PKG" | tr . /)/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PKG
PROPS

#!/bin/sh
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aar,
# packages the library's res with theirs through Debian's aapt (R.java and a resource apk),
# puts their classes.jar contents on the classpath, and points Robolectric at the apk.
set -e
T="$(pwd)/target"
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
# The first -S folder wins a clash under --auto-add-overlay: own res, then material, then the rest.
RES="-S src/main/res"
PKGS=""
for f in material.aar $(cd "$T/aar" && ls *.aar | grep -v '^material\.aar$'); do
  d="$T/aar-x/${f%.aar}"
  mkdir -p "$d"
  (cd "$d" && jar xf "$T/aar/$f")
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    PKGS="$PKGS${PKGS:+:}$p"
  fi
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=net.fenletix
EOF

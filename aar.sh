#!/bin/sh
# Run by Maven (generate-sources) in the project dir. target/aars.txt lists the AAR dependencies (written by
# dependency:build-classpath). Their classes go to target/classes (javac and surefire see them there), their res/
# is merged by Debian's aapt v1 into target/resources.ap_ plus R.java for the app and each library that uses R.
set -eu
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S= P= A=
if [ -d src/main/assets ]; then A="-A src/main/assets"; fi
for a in $(tr ':' ' ' < "$T/aars.txt"); do
  d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -n1 | cut -d'"' -f2)
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -aqF "$(echo "$p" | tr . /)/R\$"; then P="$P:$p"; fi
done
# aapt v1 + API-29 framework-res: <id name=".."/> is aapt2-only syntax (lifecycle, savedstate, activity), and
# android:lStar is API 31 (androidx.core >= 1.7): make it a local attr, so that the field
# R.styleable.ColorStateListItem_android_lStar, which core reads on SDK >= 31, still exists.
sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' \
  -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' "$T"/aar/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$PWD/src/main/AndroidManifest.xml" \
  "$T/resources.ap_" com.embednet.wdluo.bleplatformsdkdemo > "$T/test-classes/com/android/tools/test_config.properties"

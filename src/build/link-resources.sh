#!/bin/bash
# Run by the build in the folder of the copied AARs: puts each AAR's classes on the class path
# and links the app's resources with theirs through Debian's aapt.
# Arguments: the classes folder, the project folder, the build folder.
set -e
classes=$1; base=$2; target=$3
res=''; packages=''
for file in *.aar; do
  aar=${file%.aar}
  rm -rf "$aar"; unzip -qo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ]; then unzip -qo "$aar/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  if [ -d "$aar/res" ]; then res="$res -S $aar/res"; fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${packages#:}" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.apk"

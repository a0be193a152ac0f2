#!/usr/bin/env bash
# Prepares the Android libraries for app.xml: unpacks each AAR that pom.xml copied to target/aar,
# joins their classes into target/aar/classes.jar, and links the app's and the libraries' resources
# with Debian's aapt into target/app.ap_ and the R classes in target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar/unpacked aar/classes generated-sources/r
mkdir -p aar/unpacked aar/classes generated-sources/r
res=() packages=()
for aar in aar/*.aar; do
  dir=aar/unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d aar/classes; fi
  done
  if [ -d "$dir/res" ]; then
    # Debian's aapt rejects <id name="x"/>; the same id written as an <item> passes.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview.R is the app's own source file.
    if [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
  fi
done
rm -f aar/classes.jar aar/classes/META-INF/MANIFEST.MF
jar cf aar/classes.jar -C aar/classes .
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages "$extra" -F app.ap_

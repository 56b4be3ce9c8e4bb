#!/usr/bin/env bash
# Run by Maven before compiling. Unpacks the library aars that Maven copied to target/aar, puts
# their classes in target/classes, builds the resource package target/app.ap_ that Robolectric
# reads (through src/test/resources/com/android/tools/test_config.properties) with Debian's aapt,
# and compiles the libraries' R classes. The app's own R is the committed R.java.
set -euo pipefail
t=target
res=(-S src/main/res)
packages=()
for aar in "$t"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d "$t/classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
# aapt1 rejects three forms that newer tools accept; rewrite them to their older spelling.
find "$t/aar" -path '*/res/values*/*.xml' -exec perl -pi -e \
  's/<id name=/<item type="id" name=/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
find "$t/aar" -path '*/res/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
rm -rf "$t/gen" && mkdir -p "$t/gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" -F "$t/app.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm -r "$t/gen/com/renrero"
javac -nowarn -d "$t/classes" $(find "$t/gen" -name R.java)

#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt (v1): the resource APK, the R classes of the app and of every
# library with resources, the libraries' classes on the class path, and Robolectric's test config.
# Run by Maven (generate-sources) after the AARs are copied to target/aars; argument: framework-res.apk.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() packages=()
for file in "$t"/aars/*.aar; do
  name=$(basename "$file" .aar) aar=$t/aar/$name
  unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$t/classes"
  [ -n "$(ls -A "$aar/res" 2>/dev/null)" ] || continue
  # Three rewrites that Debian's aapt needs to read these libraries' resources.
  find "$aar/res" -name '*.xml' -exec sed -i \
    -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
    -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
    -e 's|<attr format="[^"]*" \(name="android:[^"]*"\)|<attr \1|g' {} +
  find "$aar/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
  res+=(-S "$aar/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  # androidx.cardview's R is part of the sources and keeps its values.
  [ "$package" = androidx.cardview ] || packages+=("$package")
done
rm -rf "$t/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.apk" \
  --custom-package dk.velvatec.patterns.shared --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=dk.velvatec.patterns.shared
PROPERTIES

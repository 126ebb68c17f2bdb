#!/usr/bin/env bash
# Puts the Android libraries (aar) on the build: their classes.jar goes into target/classes, and
# one aapt run over the app's and the libraries' resources makes every R class and the resource
# table (target/resources.ap_) that Robolectric loads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
packages="net.dravafen.papertrell.baselibrary:net.dravafen.papertrell.components.mediagallery"
resdirs=()
for aar in "$T"/aars/*.aar "$HOME"/.m2/repository/androidx/test/monitor/1.8.0/monitor-1.8.0.aar; do
  name=$(basename "$aar" .aar); name=${name%-1.8.0}; dir=$T/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  [ "$name" = monitor ] && continue
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" --extra-packages "$packages"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
PROPS

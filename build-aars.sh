#!/bin/bash
# Build step run by Maven (antrun): unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class path, compiles their resources together with the app's through Debian's aapt
# (R for the app and for every library package) and tells Robolectric where the result is.
set -e
AARS=$1; TARGET=$2; FRAMEWORK=$3
BASE=$(cd "$(dirname "$0")" && pwd)
RES=(-S "$BASE/src/main/res"); PKGS=()
for kind in main test; do
  out=$TARGET/classes; [ "$kind" = test ] && out=$TARGET/test-classes
  mkdir -p "$out"
  for aar in "$AARS/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}; rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ "$kind" = main ]; then
      if [ -d "$dir/res" ]; then RES+=(-S "$dir/res"); fi
      if [ -s "$dir/R.txt" ]; then PKGS+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)); fi
    fi
  done
done
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
mkdir -p "$TARGET/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_"
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.oblebex.statusandpictures
PROPS

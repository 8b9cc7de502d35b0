#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: unpacks the AARs that Maven copied to target/aars
# (classes into target/classes, test AARs into target/test-classes), makes R and the resource
# package with Debian's aapt, and writes the config through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for scope in aars test-aars; do
  [ "$scope" = aars ] && dest="$T/classes" || dest="$T/test-classes"
  for a in "$T/$scope"/*.aar; do
    [ -f "$a" ] || continue
    d="$T/aar/$(basename "$a" .aar)"
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$dest"
    done
    [ "$scope" = aars ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # The support libraries' attributes clash with androidx core's: their R only, not their res.
    case "$(basename "$a")" in
      support-*|recyclerview-v7-*|customview-28*) ;;
      *) [ -d "$d/res" ] && res+=(-S "$d/res") ;;
    esac
    # Library assets (the date picker's font) go into the package as the Android build merges them.
    [ -n "$(ls -A "$d/assets" 2>/dev/null)" ] && res+=(-A "$d/assets")
    # androidx.cardview.R is the project's own (src/main/java/androidx/cardview/R.java).
    if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then pkgs+=("$pkg"); fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --custom-package elvora.com.cracknel --extra-packages "$extra" \
  -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=elvora.com.cracknel
PROPS

#!/usr/bin/env bash
# Android part of the Maven build (pom.xml runs it at generate-sources with the build directory):
# unpacks the AARs that maven-dependency-plugin copied to $T/aars, puts their classes on the class path
# ($T/classes), links the resources with Debian's aapt into R classes and a resource APK, and writes the
# test config through which Robolectric finds that APK, the manifest and the assets.
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RES=$T/aapt/res
mkdir -p "$T/classes" "$RES" "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"

packages=()
res_args=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  if [ ! -f "$T/classes/.aar-$name" ]; then
    rm -rf "$dir" "$RES/$name" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither <id name="x"/> nor the API 31 attribute android:lStar
      cp -r "$dir/res" "$RES/$name"
      find "$RES/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
    fi
    touch "$T/classes/.aar-$name"
  fi
  [ -d "$RES/$name" ] && res_args+=(-S "$RES/$name")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

rm -f "$T/classes/META-INF/MANIFEST.MF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_args[@]}" -A "$ROOT/src/main/assets" \
  -I "$FRAMEWORK" -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_" --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/aapt/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=io.telvatec.panel.media
PROPS

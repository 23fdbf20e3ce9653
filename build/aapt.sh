#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that copy-dependencies left in
# TARGET/aars, puts their classes on the class path (androidx.test's on the test one),
# makes R and the resource apk with Debian's aapt, and tells Robolectric where they are.
# Usage: aapt.sh TARGET GEN
set -euo pipefail
target=$1
gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  out=$target/classes
  # androidx.test's AARs come with Robolectric, for the tests only.
  [[ $name == monitor-* || $name == espresso-* ]] && out=$target/test-classes
  if [[ $name == eventbus-* ]]; then
    # Only HandlerPoster: the AAR's android/ classes are not this app's ComponentsHolder.
    unzip -q -o "$dir/classes.jar" 'org/greenrobot/eventbus/HandlerPoster.class' -d "$out"
  elif [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$out"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galvolix.videocompressos
END

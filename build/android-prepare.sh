#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes) and runs Debian's aapt over the app's
# resources and the AARs' resources: R classes (app package and --extra-packages) and the resource package
# that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "aapt and $FRAMEWORK are needed: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
for aar in $T/aar-files/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; touch "$dir"
    # aapt2 writes <id name=".."/> in values, Debian's aapt (aapt1) reads <item type="id" name=".."/>
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
done
stamp=$T/aar/.classes-unpacked
if [ ! -f $stamp ] || [ -n "$(find $T/aar -name classes.jar -newer $stamp | head -1)" ]; then
  for jar in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  touch $stamp
fi
# The project's own second R names, then every library's package
packages="com.mobile.indiapp app.resources com.ixnobex.feature.ad.sdk com.ixnobex.feature.update androidx.lifecycle.extensions"
res_args=()
for dir in $T/aar/*/; do
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && packages="$packages $pkg"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
packages=$(echo $packages | tr ' ' '\n' | sort -u | grep -v '^com.gamefun.apk2v$' | paste -sd:)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$packages" -F $T/resources.ap_
# the checked-in com/ixnobex/feature/ad/mediator/R.java stands for its own package
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.gamefun.apk2v
PROPS

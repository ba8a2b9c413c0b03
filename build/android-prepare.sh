#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes) and runs Debian's aapt2 over the app's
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
# each jar once (a jar's unzipped mtime is the library's, so a newer-than-stamp test misses AARs added later)
for jar in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
  if [ -f "$jar" ] && [ ! -f "$jar.unpacked" ]; then
    unzip -qo "$jar" -d $T/classes && touch "$jar.unpacked"
  fi
done
# The project's own second R names, then every library's package
packages="com.mobile.indiapp app.resources com.ixnobex.feature.ad.sdk com.ixnobex.feature.update androidx.lifecycle.extensions"
res_args=()
for dir in $T/aar/*/; do
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && packages="$packages $pkg"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
packages=$(echo $packages | tr ' ' '\n' | sort -u | grep -v '^com.gamefun.apk2v$' | paste -sd:)
rm -rf $T/generated-sources/r $T/res-compiled && mkdir -p $T/generated-sources/r $T/res-compiled
# aapt2 (shipped in Debian's aapt package): unlike aapt1 it keeps the type ids that res/values/public.xml pins
# (aapt1 insists on attr being type 1, the code's ids have anim at 0x7f01 and attr at 0x7f04)
libs=()
n=0
for d in "${res_args[@]}"; do
  [ "$d" = "-S" ] && continue
  n=$((n+1)); aapt2 compile --dir "$d" -o $T/res-compiled/lib$n.zip; libs+=($T/res-compiled/lib$n.zip)
done
aapt2 compile --dir src/main/res -o $T/res-compiled/app.zip
aapt2 link --auto-add-overlay --no-version-vectors --no-auto-version --manifest src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" "${libs[@]}" -R $T/res-compiled/app.zip $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  --java $T/generated-sources/r --extra-packages "$packages" -o $T/resources.ap_
# the checked-in com/ixnobex/feature/ad/mediator/R.java stands for its own package
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.gamefun.apk2v
PROPS

#!/usr/bin/env bash
# Turns the unpacked AARs (target/aar/*) into what Maven cannot: their classes go into
# target/classes, their res/ and src/main/res go through Debian's aapt into R.java sources
# (target/generated-sources/r) and the resource apk that Robolectric loads (target/ktv-res.apk).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unzipped" ]; then
    unzip -qo "$d/classes.jar" -d $t/classes && rm -rf $t/classes/META-INF
    touch "$d/.unzipped"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/ktv-res.apk \
  --extra-packages "$extra"
# androidx.test:monitor (brought by Robolectric) is an AAR too: its classes.jar for the tests
if [ -f $t/test-aar/monitor.aar ] && [ ! -f $t/test-aar/monitor.jar ]; then
  unzip -qo $t/test-aar/monitor.aar classes.jar -d $t/test-aar && mv $t/test-aar/classes.jar $t/test-aar/monitor.jar
fi
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$t/ktv-res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zego.ktv
EOT

#!/usr/bin/env bash
# Android side of the Maven build (run in generate-sources): unpacks the AARs that
# maven-dependency-plugin copied into target/aar, makes R and the resource APK with
# Debian's aapt, writes Robolectric's test_config.properties, and builds the native
# player stand-in (stubs/native) with the machine's gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
ROOT=$(pwd)
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-unpacked
pkgs="brivitor.netlibrary:brivitor.paypalpaylibrary"
resargs=()
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    touch "$dir"
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$j" ] && { unzip -qqo "$j" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resargs+=(-S "$dir/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
echo "$pkgs" > $T/aar-packages
echo "${resargs[@]}" > $T/aar-res
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.brivitor.global --extra-packages "$pkgs" \
  -J $T/generated-sources/r -F $T/resources.ap_
{
  echo "android_resource_apk=$ROOT/$T/resources.ap_"
  echo "android_merged_manifest=$ROOT/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.brivitor.global"
  [ -d src/main/assets ] && echo "android_merged_assets=$ROOT/src/main/assets"
} > $T/test-classes/com/android/tools/test_config.properties
if [ -d stubs/native ]; then
  JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
  mkdir -p $T/native
  for c in stubs/native/*.c; do
    lib=$(basename "$c" .c)
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/$lib.so" "$c" -lpthread
  done
fi

#!/usr/bin/env bash
# Developer helper (not used by the Maven build): compiles the whole tree (src/main/java, stubs/java and R
# made afresh from src/main/res) with javac into the folder $1 (default /tmp/devjavac) and prints the
# errors. Needs one `mvn generate-sources` and `mvn dependency:build-classpath -Dmdep.outputFile=target/cp.txt`.
cd "$(dirname "$0")/.."
out=${1:-/tmp/devjavac}; shift || true
rm -rf "$out" "$out-r"; mkdir -p "$out" "$out-r"
pkgs=$(cat target/aar-packages 2>/dev/null || echo brivitor.netlibrary:brivitor.paypalpaylibrary)
if aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $(cat target/aar-res 2>/dev/null) -A src/main/assets \
     -I /usr/share/android-framework-res/framework-res.apk --custom-package com.brivitor.global --extra-packages "$pkgs" \
     -J "$out-r" -F "$out.ap_" >"$out-r.log" 2>&1; then rdir="$out-r"; else
  echo "aapt failed (see $out-r.log); using target/generated-sources/r"; rdir=target/generated-sources/r; fi
find src/main/java stubs/java "$rdir" -name '*.java' 2>/dev/null > "$out.files"
javac -nowarn -proc:none -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -d "$out" \
  -cp "target/classes:$(cat target/cp.txt)" "$@" @"$out.files" 2>&1 | grep -v '^warning: \[options\]\|^Note:\|^[0-9]* warnings\?$'

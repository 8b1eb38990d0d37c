#!/usr/bin/env bash
# Developer helper (not used by the Maven build): compiles the tree with devjavac.sh into $1, then the
# given test classes' sources (src/test/java and stubs/host/java), and runs the named test classes with
# JUnit under Robolectric, as surefire would.  Usage: build/devtest.sh /tmp/mydir com.x.FooTest [...]
cd "$(dirname "$0")/.."
ROOT=$(pwd); out=$1; shift
build/devjavac.sh "$out/main" | grep -v '^$' | head -50
mkdir -p "$out/test/com/android/tools"
find src/test/java stubs/host/java -name '*.java' 2>/dev/null > "$out/test.files"
javac -nowarn -proc:none -encoding UTF-8 -source 8 -target 8 -d "$out/test" \
  -cp "$out/main:target/classes:$(cat target/cp-test.txt)" @"$out/test.files" 2>&1 | grep -v '^warning: \[options\]\|^Note:'
cp -r src/test/resources/. "$out/test/" 2>/dev/null
{ echo "android_resource_apk=$out/main.ap_"; echo "android_merged_manifest=$ROOT/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.brivitor.global"; [ -d src/main/assets ] && echo "android_merged_assets=$ROOT/src/main/assets"; } \
  > "$out/test/com/android/tools/test_config.properties"
# BACKEND_IP=127.0.0.N runs this run's own backend stand-in on that address (a hosts file pointing there).
ip=${BACKEND_IP:-127.0.0.1}; sed "s/^127\.0\.0\.1 /$ip /" stubs/hosts > "$out/hosts"
java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=$out/hosts -Dbackend.ip=$ip \
  -Dbackend.classes=$out/backend \
  -Djavax.net.ssl.trustStore=$ROOT/stubs/backend/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Djava.library.path=$ROOT/target/native \
  -cp "$out/test:$out/main:target/classes:$(cat target/cp-test.txt)" org.junit.runner.JUnitCore "$@"

#!/usr/bin/env bash
# Run by Maven (generate-sources), from the project's root, after the AARs were copied to target/aar/{main,test}:
# puts their classes on the class path, links the resources with aapt into R.java and target/resources.ap_,
# tells Robolectric where they are, and makes the TLS certificate of the backend stand-in (stubs/backend).
set -euo pipefail
T=$PWD/target; FW=/usr/share/android-framework-res/framework-res.apk
for aar in "$T"/aar/*/*.aar; do
  out=${aar%.aar}; rm -rf "$out"; mkdir -p "$out"
  unzip -qo "$aar" -d "$out" classes.jar 'res/*' AndroidManifest.xml R.txt 2>/dev/null || [ $? -eq 11 ]
  dest=$T/classes; [[ $aar == */test/* ]] && dest=$T/test-classes
  [ -f "$out/classes.jar" ] && { unzip -qqo "$out/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
done
RES=(); PKGS=()
for d in "$T"/aar/main/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --no-crunch --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${RES[@]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=in.games.teer\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
TLS=$T/tls
if [ ! -f "$TLS/trust.p12" ]; then
  mkdir -p "$TLS"
  keytool -genkeypair -alias server -keyalg RSA -validity 3650 -dname CN=backend.example -ext SAN=dns:backend.example \
    -keystore "$TLS/server.p12" -storepass changeit -noprompt
  keytool -exportcert -alias server -keystore "$TLS/server.p12" -storepass changeit -file "$TLS/server.cer"
  keytool -importcert -alias server -file "$TLS/server.cer" -keystore "$TLS/trust.p12" -storepass changeit -noprompt
fi >/dev/null 2>&1
printf '127.0.0.1 localhost backend.example\n::1 localhost\n' > "$T/hosts"

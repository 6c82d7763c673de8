#!/usr/bin/env bash
# Android build steps Maven has no plugin for: explodes the AARs that maven-dependency-plugin copied
# into target/aars, puts their classes on the class folders, runs Debian's aapt over the app's and the
# AARs' resources (R classes and target/resources.ap_), and copies OpenCV's native library for this CPU.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r" "$target/natives"

res_args=()
packages=(com.gardevia.appslist com.gardevia.appcenter com.gardevia.documentdetection)
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
  fi
  # Test-only AARs (androidx.test) go to the test classes, the rest to the app's.
  case "$name" in androidx.test*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$out" && jar xf "$j")
  done
  rm -rf "$out/META-INF/MANIFEST.MF"
  case "$name" in androidx.test*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"

# OpenCV (openpnp) ships native libraries per CPU; MainActivity loads "opencv_java3".
case "$(uname -m)" in aarch64|arm64) arch=ARMv8 ;; *) arch=x86_64 ;; esac
opencv=$(ls "${MAVEN_REPO:-$HOME/.m2/repository}"/org/openpnp/opencv/4.5.1-2/opencv-4.5.1-2.jar)
if [ ! -f "$target/natives/libopencv_java3.so" ]; then
  (cd "$target/natives" && unzip -o -q -j "$opencv" "nu/pattern/opencv/linux/$arch/*.so" && mv libopencv_java*.so libopencv_java3.so)
fi

# The server stand-in (stubs/server): a certificate for the app's two server names, a truststore
# holding it, and a hosts file that maps both names to this machine (the address given, 127.0.0.1 by default).
if [ ! -f "$target/server.p12" ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.example" \
    -ext "SAN=dns:api.example,dns:apps-catalog.example" -keystore "$target/server.p12" -storetype PKCS12 \
    -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore "$target/server.p12" -storepass changeit -file "$target/server.crt"
  keytool -importcert -noprompt -alias server -file "$target/server.crt" -keystore "$target/truststore.p12" \
    -storetype PKCS12 -storepass changeit
fi
printf '%s api.example apps-catalog.example\n127.0.0.1 localhost\n' "${2:-127.0.0.1}" > "$target/hosts"

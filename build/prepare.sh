#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): puts the AARs' classes on the class path,
# runs Debian's aapt over src/main/res plus every AAR's res/ (R.java for the app, the redpacket
# game package and each library package; the resource apk Robolectric loads) and builds the
# JNI stand-in library of stubs/native.
set -euo pipefail
fw="$1"
out="${2:-target}"
mkdir -p $out/classes $out/generated-sources/r $out/native
for aar in $out/aar-files/*.aar; do
    d=$out/aars/$(basename "$aar" .aar)
    [ -d "$d" ] && [ "$d" -nt "$aar" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
done
for jar in $out/aars/*/classes.jar $out/aars/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out/classes
done
res=(-S src/main/res)
pkgs=zallatia.yixun.redpacketgame
for d in $out/aars/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml \
    "${res[@]}" "${assets[@]}" -I "$fw" -J $out/generated-sources/r -F $out/resources.ap_
if [ -f stubs/native/isarpic.c ]; then
    jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    gcc -O2 -shared -fPIC -I"$jh/include" -I"$jh/include/linux" stubs/native/isarpic.c \
        -o $out/native/libisarpic.so -lm
fi

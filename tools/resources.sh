#!/bin/bash
# Unpacks the aar libraries (classes into target/classes) and compiles the resources with aapt:
# R for the app (as com.MPL.DriftRacerMPLTournament, the package its files import) and for each library.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES=()
PKGS=(com.weather.forecast.weatherchannel com.utility)
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d $T/classes
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  fi
done
mkdir -p $T/test-classes
for a in $T/test-aars/*.aar; do
  [ -f "$a" ] && unzip -q -o -p "$a" classes.jar > $T/test.jar && unzip -q -o $T/test.jar -d $T/test-classes && rm $T/test.jar
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/weatherchannel.ap_ \
  --custom-package com.MPL.DriftRacerMPLTournament --extra-packages "$EXTRA"

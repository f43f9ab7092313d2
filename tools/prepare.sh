#!/usr/bin/env bash
# Build step run by Maven in generate-sources:
#  1. lists for kotlinc (BUILD/kotlin-sources.txt) the Kotlin files of src/main/java less the
#     pieces left out of the build (the <exclude> patterns of maven-compiler-plugin in pom.xml);
#  2. unpacks the AARs that initialize copied to BUILD/aars (classes into BUILD/classes and
#     BUILD/aar-classes,
#     res and manifest into BUILD/aar/<name>);
#  3. links all resources with one aapt call into BUILD/generated-sources/r and BUILD/resources.ap_.
# Usage: prepare.sh BUILD
set -euo pipefail
cd "$(dirname "$0")/.."
build=$(realpath -m "$1")
mkdir -p "$build"
# Ant patterns to regular expressions: ** any folders, * within one name
left_out=$(sed -n 's#.*<exclude>\(.*\)</exclude>.*#\1#p' pom.xml |
  sed -E 's#[.]#\\.#g; s#[*][*]/?#@@#g; s#[*]#[^/]*#g; s#@@#.*#g; s#^#^#; s#$#$#' | paste -sd'|' -)
(cd src/main/java && find . -name '*.kt' | sed 's#^[.]/##' | grep -vE "$left_out" | sed "s#^#$PWD/#") \
  > "$build/kotlin-sources.txt"
mkdir -p "$build/classes" "$build/aar-classes" "$build/aar"
# CRN loads the C++ runtime the NDK ships (System.loadLibrary("c++_shared")); on this host the JVM's
# own C++ runtime, libstdc++, stands in for it (surefire puts BUILD/native on java.library.path)
mkdir -p "$build/native"
cxx=$(ldconfig -p 2>/dev/null | awk '/libstdc\+\+\.so\.6 / && !f {print $NF; f=1}' || true)
[ -n "$cxx" ] || cxx=$(gcc -print-file-name=libstdc++.so.6 2>/dev/null || true)
[ -n "$cxx" ] && [ -e "$cxx" ] && ln -sf "$cxx" "$build/native/libc++_shared.so"
res_dirs=() packages=()
for aar in "$build"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$build/aar/$name
  if [ ! -f "$dir/unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    # kotlinc must not find these in its own output folder (it then misses nested supertypes),
    # so it reads them from aar-classes; javac and the tests read them from classes.
    for out in "$build/aar-classes" "$build/classes"; do
      [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$out" 2>/dev/null
    done
    # aapt rejects <id name="x"/> in values files
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    touch "$dir/unpacked"
  fi
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# every R package the code imports, but the three R classes checked in with the code
while read -r pkg; do packages+=("$pkg"); done < <(
  grep -rhoE '^import [a-zA-Z0-9_.]+\.R(\.[a-zA-Z]+)?;?\s*$' src/main/java stubs 2>/dev/null |
  sed -E 's/^import //; s/;?\s*$//; s/\.R(\.[a-zA-Z]+)?$//' |
  grep -vxE 'com\.ctrip\.b\.welfare|com\.ctrip\.log\.library|ctrip\.android\.pushserver|ctrip\.wireless\.android\.hdifflib' | sort -u)
# packages whose files use their own R unqualified (no import)
while read -r pkg; do packages+=("$pkg"); done < <(
  grep -rlE '(^|[^.[:alnum:]_])R\.[a-z]+\.' src/main/java 2>/dev/null |
  xargs -r grep -LE '^import [a-zA-Z0-9_.]+\.R(\.[a-zA-Z]+)?;?\s*$' |
  xargs -r sed -n -E 's/^package ([a-zA-Z0-9_.]+);?\s*$/\1/p' |
  grep -vxE 'com\.ctrip\.b\.welfare|com\.ctrip\.log\.library|ctrip\.android\.pushserver|ctrip\.wireless\.android\.hdifflib' | sort -u)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
gen=$build/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  -F "$build/resources.ap_" --custom-package com.ctrip.b.welfare --extra-packages "$extra"

#!/usr/bin/env bash
# Called by Maven (pom.xml, antrun). "main": unpacks the AARs that copy-dependencies put in
# target/aars onto target/classes and makes R with Debian's aapt; "test": puts the classes of
# the test-only AARs (Robolectric's androidx.test monitor, ...) into target/test-classes.
set -euo pipefail
mode=$1 base=$2 target=$3 framework=$4

unpack() { # $1 = aar, $2 = where its classes go; prints the folder it was unpacked in
  local aar=$1 out=$target/aar/$(basename "$1" .aar)
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
    if [ -d "$out/res" ]; then # aapt 1 rejects <id name="x"/>
      find "$out/res" -path '*/values*' -name '*.xml' \
        -exec sed -i -E 's#<id name="([^"]+)"( */>|></id>)#<item type="id" name="\1"/>#g' {} +
    fi
  fi
  mkdir -p "$2"
  for jar in "$out/classes.jar" "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  echo "$out"
}

if [ "$mode" = test ]; then
  for aar in "$target"/test-aars/*.aar; do
    [ -e "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes" >/dev/null
  done
  exit 0
fi

res=(-S "$base/src/main/res") packages=()
for aar in "$target"/aars/*.aar; do
  out=$(unpack "$aar" "$target/classes")
  [ -d "$out/res" ] && res+=(-S "$out/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

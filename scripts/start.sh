#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) and prints what the screen shows; draws
# target/home.png where Robolectric can draw (its NATIVE graphics mode: x86-64 Linux only).
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
mode=LEGACY
[ "$(uname -s)-$(uname -m)" = Linux-x86_64 ] && mode=NATIVE
mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode \
  -Dstart.png="$PWD/target/home.png" > target/start.log 2>&1 || { tail -80 target/start.log; exit 1; }
grep -E '^(== |   |-- |picture|\(no picture)' target/start.log | grep -v '^   at '

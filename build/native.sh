#!/bin/sh
# Builds each native stand-in under stubs/native/NAME/ (C sources) into OUT/libNAME.so.
# Usage: native.sh OUT JAVA_HOME
set -e
out=$1 jdk=$2
for dir in stubs/native/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$dir"*.c
done

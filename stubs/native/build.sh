#!/usr/bin/env bash
# Builds the JNI stand-ins in this folder for the machine's own architecture (x86-64 or Arm) with
# its gcc: libJzyt-jni.so and libzdvtokenclient.so into the folder given (default target/native).
# The JVM finds them through -Djava.library.path=<that folder>.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-target/native}
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for pair in "jzyt_jni.c:libJzyt-jni.so" "zdvtokenclient.c:libzdvtokenclient.so"; do
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/${pair#*:}" "$here/${pair%%:*}"
done

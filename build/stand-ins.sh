#!/usr/bin/env bash
# Run by the build (generate-test-resources): builds the native stand-in of the photo-filter library
# into target/native (on the tests' java.library.path) and installs the S3 server (s3rver, from the
# npm registry) into stubs/s3/node_modules when it is missing.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/native"
gcc -shared -fPIC -o "$target/native/libNativeImageProcessor.so" "$root/stubs/native/NativeImageProcessor.c"
if [ ! -f "$root/stubs/s3/node_modules/s3rver/bin/s3rver.js" ]; then
  (cd "$root/stubs/s3" && npm ci --no-audit --no-fund --loglevel=error)
fi

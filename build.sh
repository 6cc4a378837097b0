#!/bin/bash
# Build and test: installs the two Debian packages the resource step needs (if missing), then runs
# Maven (Robolectric tests included). Extra arguments go to Maven (e.g. ./build.sh -Dtest=StartTest).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
# -B -ntp rather than -q: keeps Surefire's "Tests run:" summary in the output
exec mvn -B -ntp verify "$@"

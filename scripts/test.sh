#!/usr/bin/env bash
# Builds the app and runs every test on a clean machine: Debian's aapt and framework resources,
# the AndroidX AARs in the local Maven repository, then Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
bash scripts/install-aars.sh
mvn -B test "$@"

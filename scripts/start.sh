#!/usr/bin/env bash
# Starts the app: MainActivity under Robolectric with the stand-in server running (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/install-aars.sh >/dev/null
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "$@"

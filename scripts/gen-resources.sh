#!/usr/bin/env bash
# Runs Debian's aapt over the app's res and every AAR's res on the class path: writes R.java for
# the app and each library package, and the resource package Robolectric loads.
set -eu -o pipefail
TARGET="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
AARS="$TARGET/aars"
mkdir -p "$AARS" "$TARGET/generated-sources/r"
resdirs=()
packages=()
for jar in $(tr ':' '\n' < "$TARGET/classpath.txt"); do
  aar="${jar%.jar}.aar"
  [ -f "$aar" ] || continue
  dir="$AARS/$(basename "${jar%.jar}")"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && unzip -q -o "$aar" 'AndroidManifest.xml' 'res/*' 'R.txt' 2>/dev/null || true)
    if [ -d "$dir/res" ]; then
      # aapt 10 (API 29) can't read <id name=.../>, android:lStar or @android:color/system_*.
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>##g' \
        -e 's#<item name="android:lStar">[^<]*</item>##g' \
        -e 's#android:lStar="[^"]*"##g' \
        -e 's#@android:color/system_[a-z_0-9]*#\#FF808080#g'
    fi
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" 2>/dev/null | head -1 | cut -d'"' -f2 || true)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then resdirs+=(-S "$dir/res"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$TARGET/generated-sources/r" --extra-packages "$extra" -F "$TARGET/resources.ap_"

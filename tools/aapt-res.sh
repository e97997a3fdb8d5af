#!/usr/bin/env bash
# Compiles res/ + AndroidManifest.xml + assets/ with Debian's aapt2 into a resource APK that
# Robolectric loads (binary resources). Every resource that R.java lists keeps R.java's id:
# the stable-ids file is written from R.java, and aapt2 ignores entries that res/ does not define.
# aapt2's own R.java goes to $OUT/gen, which is not a source root: the hand-written R.java is compiled.
# Usage (Maven calls it at generate-resources): bash aapt-res.sh <basedir> <outdir> <R.java> <package>
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd); OUT=$2; RJAVA=$3; PKG=$4
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
rm -rf "$OUT"; mkdir -p "$OUT/gen"
awk -v pkg="$PKG" '/static final class/ {t=$5} /static final int [A-Za-z0-9_]+ *= *0x/ {n=$5; v=$7; sub(/;.*/,"",v); if (t!="styleable") print pkg ":" t "/" n " = " v}' "$RJAVA" > "$OUT/stable-ids.txt"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt2 compile --dir "$BASE/src/main/res" -o "$OUT/res.zip"
aapt2 link "$OUT/res.zip" -I "$FRAMEWORK" --manifest "$BASE/src/main/AndroidManifest.xml" "${ASSETS[@]}" \
  --stable-ids "$OUT/stable-ids.txt" --java "$OUT/gen" -o "$OUT/resources.ap_"

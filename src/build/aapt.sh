#!/usr/bin/env bash
# Prepares AAR dependencies and Android resources for a Maven build.
# Called by Maven (exec-maven-plugin, phase generate-sources) with the project basedir as cwd.
#   $1 = build dir (target)   $2 = app package name
# Inputs : target/aars/main/*.aar  (compile/runtime-scope AARs, copied by maven-dependency-plugin)
#          target/aars/test/*.aar  (test-scope AARs, e.g. androidx.test:monitor)
# Outputs: target/classes/...          classes.jar + libs/*.jar of every main AAR
#          target/test-classes/...     classes.jar + libs/*.jar of every test AAR
#          target/generated-sources/r  R.java for the app package and every library package
#          target/android/resources.ap_  compiled resources + manifest + assets (for Robolectric)
set -euo pipefail

BUILD=${1:-target}
APP_PKG=${2:?app package}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

EXPLODED=$BUILD/aars/exploded
GEN=$BUILD/generated-sources/r
OUT=$BUILD/android
rm -rf "$EXPLODED" "$GEN" "$OUT"
mkdir -p "$EXPLODED" "$GEN" "$OUT" "$BUILD/classes" "$BUILD/test-classes"

# unpack the jars of each AAR into a class output dir
extract_jars() { # aar dest
  local aar=$1 dest=$2 tmp
  tmp=$(mktemp -d)
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for j in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$dest"; fi
  done
  rm -rf "$tmp"
}

RES_ARGS=()
PKGS=()
for aar in "$BUILD"/aars/main/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" 'AndroidManifest.xml' 'R.txt' 'res/*' 'assets/*' -d "$dir" 2>/dev/null || true
  extract_jars "$aar" "$BUILD/classes"
  [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
  # library code refers to <its package>.R, so every library with R entries needs one
  if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
for aar in "$BUILD"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  extract_jars "$aar" "$BUILD/test-classes"
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)

ASSET_ARGS=()
[ -d src/main/assets ] && ASSET_ARGS=(-A src/main/assets)

# app resources first: with --auto-add-overlay the first -S wins
"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  -S src/main/res "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"

cp src/main/AndroidManifest.xml "$OUT/AndroidManifest.xml"
echo "aapt: R for $APP_PKG + $(echo "$EXTRA" | tr ':' '\n' | wc -l) library packages; $(du -h "$OUT/resources.ap_" | cut -f1) resources.ap_"

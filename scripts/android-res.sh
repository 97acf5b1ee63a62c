#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources:
#   android-res.sh <basedir> <project.build.directory> <android-all jar>
# 1. explodes every AAR copied by maven-dependency-plugin (target/aar/<scope>/*.aar)
# 2. puts classes.jar (+ libs/*.jar) into target/classes (test scope: target/test-classes)
# 3. runs aapt over the app res + every AAR res -> R.java for the app, com.zenvovo.imprivatalib and the
#    library packages, and the resource apk resources.ap_
# 4. compiles src/main/aidl with aidl
# 5. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(mkdir -p "$2" && cd "$2" && pwd); ANDROID_ALL=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
AIDL_SRC=$BASE/src/main/aidl
EXP=$OUT/aar-exploded
GEN=$OUT/generated-sources/r
AIDL_GEN=$OUT/generated-sources/aidl
AND=$OUT/android
APK=$AND/resources.ap_
mkdir -p "$EXP" "$GEN" "$AIDL_GEN" "$OUT/classes" "$OUT/test-classes" "$AND"
for tool in aapt aidl; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install aapt aidl android-framework-res" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

# --- framework extension: attrs added after API 29 (Debian's framework-res.apk is API 29),
#     with their real ids taken from android-all's android.R$attr; built once.
EXT=$AND/framework-ext.apk
if [ ! -f "$EXT" ]; then
  x=$AND/framework-ext; rm -rf "$x"; mkdir -p "$x/res/values"
  printf '<?xml version="1.0" encoding="utf-8"?>\n<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n' > "$x/AndroidManifest.xml"
  aapt dump resources "$FRAMEWORK" 2>/dev/null \
    | sed -n 's/.*resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$x/old.txt"
  javap -constants -cp "$ANDROID_ALL" 'android.R$attr' \
    | sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' | sort > "$x/new.txt"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    join -v1 "$x/new.txt" "$x/old.txt" \
      | awk '{printf "  <attr name=\"%s\"/>\n  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n",$1,$1,$2}'
    echo '</resources>'; } > "$x/res/values/attrs.xml"
  aapt package -f -x -M "$x/AndroidManifest.xml" -S "$x/res" -F "$EXT.tmp"
  mv "$EXT.tmp" "$EXT"
fi

pkgs=(com.zenvovo.imprivatalib); resargs=()
shopt -s nullglob
for aar in "$OUT"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")"); name=$(basename "$aar" .aar)
  d=$EXP/$name
  dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    # aapt 1 does not know the aapt2-only <id name="x"/> shorthand
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    fi
    touch "$d/.done"; rm -f "$dest/.aar-$name"
  fi
  if [ ! -f "$dest/.aar-$name" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      unzip -q -o "$j" -d "$dest"
    done
    touch "$dest/.aar-$name"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
done
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
extra=$(IFS=:; echo "${pkgs[*]}")
assetargs=(); [ -d "$APP_ASSETS" ] && assetargs=(-A "$APP_ASSETS")

rm -rf "$GEN.tmp"; mkdir -p "$GEN.tmp"
if ! aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$MANIFEST" -S "$APP_RES" "${resargs[@]}" "${assetargs[@]}" \
    -I "$FRAMEWORK" -I "$EXT" --extra-packages "$extra" \
    -J "$GEN.tmp" -F "$APK" > "$AND/aapt.log" 2>&1; then
  grep -v 'ResourceType W' "$AND/aapt.log" >&2; exit 1
fi
# keep R.java timestamps when nothing changed, so the compiler plugin stays incremental
if ! diff -r -q "$GEN.tmp" "$GEN" >/dev/null 2>&1; then rm -rf "$GEN"; mv "$GEN.tmp" "$GEN"; else rm -rf "$GEN.tmp"; fi

# --- AIDL interfaces
if [ -d "$AIDL_SRC" ]; then
  find "$AIDL_SRC" -name '*.aidl' | while read -r f; do
    j=$AIDL_GEN/${f#"$AIDL_SRC"/}; j=${j%.aidl}.java
    if [ ! -f "$j" ] || [ "$f" -nt "$j" ]; then aidl -I"$AIDL_SRC" -o"$AIDL_GEN" "$f"; fi
  done
fi

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS

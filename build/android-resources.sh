#!/usr/bin/env bash
# Unpacks the androidx/material AARs that dependency:copy-dependencies put in target/aars,
# rewrites the bits of their res/ that Debian's aapt v1 can't read, puts their classes on the
# classpath (target/classes) and runs aapt: R classes in target/generated-sources/r and the
# resource apk target/resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r
res=() assets=() pkgs=()
for aar in $T/aars/*.aar; do
  case "$(basename "$aar")" in androidx.test.*) unzip -qo "$aar" classes.jar -d $T/aar/test && unzip -qo $T/aar/test/classes.jar -d $T/test-classes -x "META-INF/*"; continue;; esac
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
    # kotlinc finds top-level functions (e.g. core-ktx updateLayoutParams) through the module files
    [ -f "$jar" ] && { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true; }
  done
  if [ -d "$d/res" ]; then
    rm -rf "$d"/res/*-v3? "$d"/res/*-v4?
    find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
    find "$d/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    res+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets "${assets[@]}" \
  -J $T/generated-sources/r -F $T/resources.ap_ --output-text-symbols $T \
  --extra-packages "$extra"

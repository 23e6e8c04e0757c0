#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aars: classes.jar and libs/*.jar into $1/classes,
# res/ into $1/aar-res/<name> (with the three fixes Debian's aapt needs), and lists the packages that have an R.txt.
set -e
T="$1"
mkdir -p "$T/classes" "$T/aar-res"
: > "$T/aar-packages.txt"
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar-unpacked/$name"
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF' -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "$T/aar-res/$name"; cp -r "$d/res" "$T/aar-res/$name"
    find "$T/aar-res/$name" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/s# format="[^"]*"##' {} +
    find "$T/aar-res/$name" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  fi
  if [ -s "$d/R.txt" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$T/aar-packages.txt"
  fi
done
sort -u -o "$T/aar-packages.txt" "$T/aar-packages.txt"
# flexible-adapter 5.1.0 as served is marked Java 21 (class file 65) but uses nothing past Java 8: mark such classes 61
# (Java 17) so the Java 17 runtime loads them.
python3 - "$T/classes" <<'PY'
import os, sys
for root, _, files in os.walk(sys.argv[1]):
    for n in files:
        if n.endswith('.class'):
            p = os.path.join(root, n)
            with open(p, 'r+b') as f:
                head = f.read(8)
                if len(head) == 8 and head[:4] == b'\xca\xfe\xba\xbe' and int.from_bytes(head[6:8], 'big') > 61:
                    f.seek(6); f.write((61).to_bytes(2, 'big'))
PY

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
# multipicker 1.1.31 is built against the support library, which AndroidX replaced (as Android's build "jetifies" such
# an AAR): point its classes' references to the AndroidX classes of the same name.
python3 - "$T/classes/com/kbeanie/multipicker" <<'PY'
import os, re, sys
AX = {b'android/support/v4/app/Fragment': b'androidx/fragment/app/Fragment',
      b'android/support/v4/content/ContextCompat': b'androidx/core/content/ContextCompat',
      b'android/support/v4/content/FileProvider': b'androidx/core/content/FileProvider'}
pattern = re.compile(b'|'.join(map(re.escape, AX)))
SIZE = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
for root, _, files in os.walk(sys.argv[1]):
    for n in files:
        p = os.path.join(root, n)
        data = open(p, 'rb').read()
        if not n.endswith('.class') or b'android/support/v4/' not in data:
            continue
        out, i, k, count = bytearray(data[:10]), 10, 1, int.from_bytes(data[8:10], 'big')
        while k < count:  # the constant pool: its Utf8 entries hold the class names and descriptors
            tag = data[i]
            if tag == 1:
                size = int.from_bytes(data[i + 1:i + 3], 'big')
                s = pattern.sub(lambda m: AX[m.group(0)], data[i + 3:i + 3 + size])
                out += bytes([1]) + len(s).to_bytes(2, 'big') + s
                i += 3 + size
            else:
                out += data[i:i + 1 + SIZE[tag]]
                i += 1 + SIZE[tag]
            k += 2 if tag in (5, 6) else 1
        open(p, 'wb').write(out + data[i:])
PY

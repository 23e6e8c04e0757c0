#!/bin/bash
# Makes R (for no.welralor.fixit, com.belvoto and each library package) and target/resources.apk with Debian's aapt.
set -e
ROOT="$1"; LIBS="$2"; T="$3"
FIRST="material-* appcompat-resources-* appcompat-* constraintlayout-* flexible-adapter-*"
args=()
for p in $FIRST; do for d in "$LIBS"/aar-res/$p; do [ -d "$d" ] && args+=(-S "$d"); done; done
for d in "$LIBS"/aar-res/*; do
  case " ${args[*]} " in *" $d "*) ;; *) args+=(-S "$d");; esac
done
pk="com.belvoto:$(paste -sd: "$LIBS/aar-packages.txt")"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$ROOT/src/main/res" "${args[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.apk" --extra-packages "$pk"

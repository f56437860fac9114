#!/bin/sh
# Called by Maven (generate-sources) after maven-dependency-plugin has copied the AARs to
# target/aars/main/*.aar (compile/runtime scope) and target/aars/test/*.aar (test scope).
#  1. puts each AAR's classes.jar (and libs/*.jar) onto the class path by extracting it
#     into target/classes (main) or target/test-classes (test);
#  2. runs aapt once: R.java for the app and for every library that has resources,
#     plus target/resources.ap_ (compiled manifest + resources) for Robolectric.
set -eu
cd "${1:-.}"
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null 2>&1 && [ -f "$FW" ] || {
  echo "android-res.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
  exit 1
}

for a in target/aars/*/*.aar; do   # unpack each AAR to target/aar/<scope>/<name>/
  [ -f "$a" ] || continue
  d=target/aar/$(basename "$(dirname "$a")")/$(basename "$a" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
done
# aapt (v1) rejects three things that AARs built with aapt2 contain; rewrite them in place:
# the <id name=".."/> shorthand, a format="" on an android: attr inside declare-styleable,
# and "@id/x" used in a layout before the "@+id/x" that declares it.
for f in target/aar/main/*/res/*/*.xml; do
  [ -f "$f" ] || continue
  case "$f" in
    */res/values*) sed -i -e 's/<id name=/<item type="id" name=/g' \
                          -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$f" ;;
    *) sed -i 's/"@id\//"@+id\//g' "$f" ;;
  esac
done

extract() { # $1 = aar dir root, $2 = class output dir
  mkdir -p "$2"
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
extract target/aar/main target/classes
extract target/aar/test target/test-classes

set -- aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res
[ -d src/main/assets ] && set -- "$@" -A src/main/assets
PKGS=
for d in target/aar/main/*/; do
  [ -d "$d" ] || continue
  [ -d "${d}res" ] && set -- "$@" -S "${d}res"
  # a library needs its own R class only if it has resources (non-empty R.txt)
  if [ -s "${d}R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && PKGS="${PKGS:+$PKGS:}$p"
  fi
done
mkdir -p target/generated-sources/r
set -- "$@" --extra-packages "$PKGS" -J target/generated-sources/r -F target/resources.ap_
echo "$@" > target/aapt-command.txt
"$@"

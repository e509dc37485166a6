#!/bin/sh
# Called by pom.xml in generate-sources, after maven-dependency-plugin copied every AAR to
# target/aar/*.aar (compile/runtime scope) and target/aar-test/*.aar (test scope only).
#  1. Unzips each AAR. Its classes.jar (+ libs/*.jar) goes into target/classes (test-only AARs:
#     target/test-classes), which is on the compile and test classpaths.
#  2. Runs aapt (v1) over src/main/res + every AAR's res/: R.java with final ids for the app and
#     for every AAR package (--extra-packages) into target/generated-sources/r, and
#     target/resources.ap_ (manifest + compiled resources + assets) for Robolectric.
# Usage: sh aapt.sh <basedir> <build directory>
set -eu
base=$1
target=$2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

unaar() { # <dir of *.aar> <classes dir>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
    [ -d "$dir/res" ] || continue
    # aapt v1 vs. AARs built for aapt2:
    #  values: <id name=".."/> is unknown; format= on an android: attr in a declare-styleable
    #  "has already been defined"; <dimen>30%</dimen> (a fraction) is not allowed.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    #  ^ core >= 1.7: android:lStar (API 31) is unknown to API-29 framework-res. A local attr
    #    "android_lStar" keeps the generated field R.styleable.ColorStateListItem_android_lStar
    #    (read by ColorStateListInflaterCompat on SDK >= 31) without touching framework ids.
    #  layouts: a forward reference "@id/x" before "@+id/x" is "No resource found".
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    #  -v30+ resources may use API 30+ framework resources, unknown to API-29 framework-res.apk.
    rm -rf "$dir"/res/*-v3[0-9]*
  done
}
unaar "$target/aar" "$target/classes"
unaar "$target/aar-test" "$target/test-classes"

set --            # collects "-S <aar>/res" pairs
packages=""
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] || continue
  set -- "$@" -S "$dir/res"
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  packages="$packages${packages:+:}$pkg"
done
if [ -d "$base/src/main/assets" ]; then set -- "$@" -A "$base/src/main/assets"; fi

mkdir -p "$target/generated-sources/r"
exec aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -S "$base/src/main/res" "$@" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

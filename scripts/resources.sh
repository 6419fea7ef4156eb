#!/usr/bin/env bash
# Resource step of the build (called by pom.xml in generate-sources): compiles each AAR's res/ and src/main/res
# with Debian's aapt2, links them against framework-res into target/res.apk, writes R (final ids) for the app
# and the AAR packages, and puts each AAR's classes.jar on the class paths (target/classes, or target/test-classes
# for the test-only AARs).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aapt $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
pkgs=com.cashfree.pg.api:com.cashfree.pg.ui:com.aceware.cobrandprepaidkit
links=()
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  [ -d "$d" ] || unzip -qo "$a" 'classes.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  if [ -f "$d/classes.jar" ] && [ ! -f "$T/aapt/$n.unzipped" ]; then
    case $n in monitor*|espresso*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
    unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$dest" && touch "$T/aapt/$n.unzipped"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$T/aapt/$n.zip" ] || aapt2 compile --dir "$d/res" -o "$T/aapt/$n.zip"
    links+=(-R "$T/aapt/$n.zip")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
  fi
done
rm -f $T/aapt/app.zip
aapt2 compile --dir src/main/res -o $T/aapt/app.zip
aapt2 link -o $T/res.apk -I $FW --manifest src/main/AndroidManifest.xml "${links[@]}" -R $T/aapt/app.zip \
  --auto-add-overlay --warn-manifest-validation --java $T/generated-sources/r --extra-packages "$pkgs"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res.apk
android_custom_package=com.talreria.mybank.bankpassbook
PROPS

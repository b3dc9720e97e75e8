#!/usr/bin/env bash
# Makes what Maven can't: installs aapt, fetches the AARs of build/aars.txt, merges their
# classes into target/android/aars.jar, links the app's and the AARs' res into R classes with
# Debian's aapt, writes Robolectric's test_config.properties, and lays out target/android/src:
# every file of src/main/java except those listed in build/excluded.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target/android
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T

if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi

# 1. The AARs, fetched as they are (their POMs name their dependencies as jars).
if [ ! -f $T/aars.stamp ] || ! cmp -s build/aars.txt $T/aars.stamp; then
  rm -rf $T/aar $T/libs
  items=$(grep -v '^#' build/aars.txt | grep . | while IFS=: read g a v; do
    echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type></artifactItem>"; done)
  cat > $T/aars-pom.xml <<POM
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>local</groupId><artifactId>aars</artifactId><version>1</version><packaging>pom</packaging>
<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId>
<version>3.6.1</version><configuration><outputDirectory>\${project.basedir}/aar</outputDirectory>
<artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>
POM
  mvn -q -B -f $T/aars-pom.xml dependency:copy
  mkdir -p $T/libs
  for f in $T/aar/*.aar; do
    d=$T/libs/$(basename "$f" .aar); mkdir -p "$d"; (cd "$d" && unzip -qo "../../aar/$(basename "$f")")
  done
  # aapt v1 reads the AARs' res only after three fixes.
  find $T/libs -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
    -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g'
  find $T/libs -path '*/res/layout*/*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
  # One jar with the classes of every AAR (and the jars some of them carry in libs/).
  rm -rf $T/classes && mkdir -p $T/classes
  for d in $T/libs/*; do
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo "../../../$j" -x 'META-INF/*' 2>/dev/null; unzip -qo "../../../$j" 'META-INF/*.kotlin_module' 2>/dev/null || true); done
  done
  (cd $T/classes && jar cf ../aars.jar .)
  cp build/aars.txt $T/aars.stamp
fi

# 2. R classes: the app's package and every library or other package the code imports R from.
PKGS=$(for d in $T/libs/*; do [ -d "$d/res" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1; done | sort -u)
EXTRA="com.android.inputmethod.latin:com.calrolin.libs.stickerpackuser:com.calrolin.collection:com.calrolin.libs.common:com.lorverix.dev.sharekit:com.applovin.sdk"
for p in $PKGS; do EXTRA="$EXTRA:$p"; done
RES=""
for d in $T/libs/*; do [ -d "$d/res" ] && RES="$RES -S $d/res"; done
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res $RES $( [ -d src/main/assets ] && echo "-A src/main/assets") \
  -I $FW -J target/generated-sources/r -F $T/resources.ap_ --extra-packages "$EXTRA" >/dev/null

# 3. Robolectric's binary resources.
mkdir -p $T/test-config/com/android/tools
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.wastickerkit.keyboard
PROPS

# 4. The sources that compile: src/main/java less build/excluded.txt (no classes left from before).
rm -rf $T/src target/classes && mkdir -p $T/src
grep -v '^#' build/excluded.txt | sed 's/\s.*//' | grep . | sort -u > $T/excluded.list
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > $T/all.list
comm -23 $T/all.list $T/excluded.list | while read -r f; do
  mkdir -p "$T/src/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$T/src/$f"
done

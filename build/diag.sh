#!/bin/bash
# Diagnostics for bringing files in. Run from the project root: bash build/diag.sh [grep-pattern]
# 1) green build as listed (target/classes = what compiles now), 2) Kotlin errors with every
# first-commit file tried (excluded list emptied but R$ copies; gap files tried too), 3) javac errors for every Java
# file against the green classes. Prints errors (optionally only lines matching the pattern).
set -u
W=$(pwd); OUT=$W/target/diag; mkdir -p $OUT
bash build/prepare.sh >/dev/null 2>&1 || { echo "prepare failed"; exit 1; }
mvn -q -B compile >/dev/null 2>&1 || echo "(note: the listed build itself is red; fix that first)"
rm -rf $OUT/classes-green && cp -r target/classes $OUT/classes-green
[ -f $OUT/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=$OUT/cp.txt >/dev/null 2>&1
cp build/excluded.txt $OUT/excluded.bak
grep -E '^#|/R\$' build/excluded.txt > $OUT/ex.min; cp $OUT/ex.min build/excluded.txt
bash build/prepare.sh >/dev/null 2>&1
mvn -q -B compile 2>&1 | grep -E "^\[ERROR\] file" | sed "s#\[ERROR\] file://$W/target/android/src/##" | sort -u > $OUT/kotlin.txt
find target/android/src stubs target/generated-sources/r -name '*.java' > $OUT/java-files.txt
javac -nowarn -Xmaxerrs 100000 -proc:none -d $OUT/jclasses -cp "$OUT/classes-green:$(cat $OUT/cp.txt):$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar" @$OUT/java-files.txt 2>&1 | grep -E "^target/android/src/.*error:" | sed "s#^target/android/src/##" > $OUT/java.txt
cp $OUT/excluded.bak build/excluded.txt
bash build/prepare.sh >/dev/null 2>&1
echo "kotlin errors: $(wc -l < $OUT/kotlin.txt)  java errors: $(wc -l < $OUT/java.txt)  (files: $OUT/kotlin.txt, $OUT/java.txt)"
if [ -n "${1:-}" ]; then grep -E "$1" $OUT/kotlin.txt $OUT/java.txt | sed "s#^$OUT/##"; fi

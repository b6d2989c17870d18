#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). From the AARs that maven-dependency-plugin
# copied to target/aars/main and target/aars/test it makes:
#   - their classes, unpacked into target/classes (main) or target/test-classes (test);
#   - target/manifest/AndroidManifest.xml: the app's manifest merged with the libraries' ones;
#   - target/generated-sources/r: the app's R.java (aapt) and one R.java per library (from its R.txt);
#   - target/app.ap_: compiled resources + manifest, which Robolectric loads (test_config.properties).
# Needs: aapt, android-framework-res (Debian, API 29), unzip, and in MANIFEST_MERGER_CLASSPATH the
# class path of com.android.tools.build:manifest-merger (pom.xml passes it; without it, no merging).
set -euo pipefail
cd "$(dirname "$0")"
APP_PACKAGE=com.example.a5s
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=${BUILD_DIR:-target}
R_OUT=$T/generated-sources/r

# 1. Unpack every AAR, and its classes onto the class path (Maven puts no AAR there). Again when
#    target/classes was deleted (the stamp goes with it) or an AAR is newer than the stamp.
for scope in main test; do
  classes=$T/classes; [ $scope = test ] && classes=$T/test-classes
  stamp=$classes/.aar-classes
  if [ -f $stamp ] && [ -z "$(find $T/aars/$scope -name '*.aar' -newer $stamp -print -quit)" ]; then continue; fi
  mkdir -p "$classes"
  for aar in $T/aars/$scope/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
  done
  touch $stamp
done

# Steps 2-5 only when an input changed (a library removed from pom.xml needs "mvn clean").
if [ -f $T/app.ap_ ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $T/aars pom.xml "$0" \
     -newer $T/app.ap_ -print -quit)" ]; then
  exit 0
fi

# 2. Copy the libraries' resources, adjusted for aapt 1 (it predates these aapt2 habits):
#    <id name="x"/>, a format= on an android: attribute in a declare-styleable, and
#    android:lStar, an API 31 attribute that the API 29 framework lacks (androidx.core names it;
#    renamed to an app attribute, so androidx.core.R.styleable.ColorStateListItem_android_lStar exists).
rm -rf $T/aar-res
res_args=()
for res in $T/aars/*/*/res; do
  lib=$(basename "$(dirname "$res")")
  mkdir -p $T/aar-res && cp -r "$res" "$T/aar-res/$lib"
  res_args+=(-S "$T/aar-res/$lib")
done
find $T/aar-res -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#' {} +

# 3. Merge the libraries' manifests into the app's, as the Android Gradle plugin does. aapt 1 does not
#    know usesPermissionFlags (API 31), and it wants the file to be called AndroidManifest.xml.
mkdir -p $T/manifest
manifest=$T/manifest/AndroidManifest.xml
if [ -n "${MANIFEST_MERGER_CLASSPATH:-}" ]; then
  if ! java -cp "$MANIFEST_MERGER_CLASSPATH" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml \
       --libs "$(ls $T/aars/*/*/AndroidManifest.xml | paste -sd:)" --placeholder applicationId=$APP_PACKAGE \
       --remove-tools-declarations --lenientUsesSdkInManifestHandling true --out $manifest > $T/merger.log 2>&1; then
    cat $T/merger.log >&2; exit 1
  fi
  sed -i 's/ android:usesPermissionFlags="[^"]*"//' $manifest
else
  cp src/main/AndroidManifest.xml $manifest
fi

# 4. aapt: the app's resources first (they win), then the libraries' as overlays.
rm -rf $R_OUT && mkdir -p $R_OUT $T/r-txt
if ! aapt package -f -m --auto-add-overlay -M $manifest -S src/main/res "${res_args[@]}" -A src/main/assets \
     -I $FRAMEWORK -J $R_OUT --output-text-symbols $T/r-txt -F $T/app.ap_ > $T/aapt.log 2>&1; then
  grep -v 'nothing matches overlay' $T/aapt.log >&2; rm -f $T/app.ap_; exit 1
fi

# 5. An R class per library package: the names in the library's R.txt, with the ids the app got.
#    (Old AARs also list names of their dependencies, some of which newer versions dropped:
#    those are skipped and counted in target/android-res.log.)
declare -A rtxts
for rtxt in $T/aars/*/*/R.txt; do
  [ -s "$rtxt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$rtxt")/AndroidManifest.xml" | head -1)
  rtxts[$pkg]+=" $rtxt"
done
: > $T/android-res.log
for pkg in "${!rtxts[@]}"; do
  [ "$pkg" = $APP_PACKAGE ] && continue
  # a package whose R the project's own sources hold (the SDK's, androidx.viewpager) keeps that one
  [ -f "src/main/java/${pkg//.//}/R.java" ] && continue
  mkdir -p "$R_OUT/${pkg//.//}"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[$2 " " $3] = v; next }
    { k = $2 " " $3 }
    !(k in id) { missing++; next }
    !(k in done) { done[k] = 1; out[$2] = out[$2] "    public static final " $1 " " $3 " = " id[k] ";\n" }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (t in out) printf "  public static final class %s {\n%s  }\n", t, out[t]
      print "}"
      if (missing) printf "%s: %d names of its R.txt are not in the app\n", pkg, missing > "/dev/stderr"
    }' $T/r-txt/R.txt ${rtxts[$pkg]} > "$R_OUT/${pkg//.//}/R.java" 2>> $T/android-res.log
done

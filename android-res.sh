#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) as: android-res.sh <target dir> <app package>
# 1. unzips each AAR that maven-dependency-plugin copied to <target>/aar, and its classes.jar (+ libs/*.jar)
#    into <target>/classes, where kotlinc, javac and the tests see them;
# 2. runs Debian's aapt over src/main/res + every AAR's res/ (and assets/) -> <target>/resources.ap_ + the app's R.java;
# 3. writes, for each AAR with resources, an R.java holding only its symbols (from its R.txt) with the app's ids;
# 4. writes Robolectric's com/android/tools/test_config.properties (binary resources mode);
# 5. empties <target>/app-src, which Maven then fills with the first commit's sources that are in the build.
set -euo pipefail
T=$1 PKG=$2 R=$1/generated-sources/r
rm -rf "$T/app-src"
res=(-S src/main/res) assets=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
mkdir -p "$T/classes" "$R" "$T/ids/values" "$T/test-classes/com/android/tools"
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
done
# aapt2-only syntax that aapt rejects: <id name=".."/>, a format on a redeclared android: attr, <dimen>30%</dimen>
find "$T"/aar/*/res -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
  -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
# aapt rejects @id/x used before the @+id/x that defines it: declare every @+id up front
{ echo '<resources>'; grep -rhoE '@\+id/\w+' src/main/res "$T"/aar/*/res | sort -u | sed 's#@+id/\(.*\)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$T/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -S "$T/ids" "${assets[@]}" -J "$R" --extra-packages de.evlator.widgets:com.norrorel.sdk --output-text-symbols "$T" -F "$T/resources.ap_"
rm -rf "$T/rtxt" && mkdir "$T/rtxt"  # the R.txt of all AARs, grouped by their package
for d in "$T"/aar/*/; do [ -s "$d/R.txt" ] && cat "$d/R.txt" >> "$T/rtxt/$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; done
for f in "$T"/rtxt/*; do
  p=${f##*/} && mkdir -p "$R/${p//.//}"
  awk -v p="$p" 'NR==FNR { want[$2 " " $3]; next }
    ($2 " " $3) in want { v = $4; for (i = 5; i <= NF; i++) v = v " " $i
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", p
      for (t in body) printf "  public static final class %s {\n%s  }\n", t, body[t]; print "}" }' "$f" "$T/R.txt" > "$R/${p//.//}/R.java"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_custom_package=$PKG
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS

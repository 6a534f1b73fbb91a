#!/bin/sh
# Runs in generate-sources (exec-maven-plugin, cwd = project dir), after maven-dependency-plugin
# copied every AAR (all scopes) to target/aar/. Needs Debian packages: aapt android-framework-res unzip perl.
set -e
T=target; A=$T/aar; X=$A/x; APP=com.norrarel.viewer3d
FW=/usr/share/android-framework-res/framework-res.apk   # Android 10 (API 29) framework
[ -f $FW ] && command -v aapt >/dev/null || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf $X $T/r; mkdir -p $X $T/r $T/classes $T/test-classes/com/android/tools
# 1. unpack each AAR into its own dir; put classes.jar (+ libs/*.jar) into target/classes
for f in $A/*.aar; do d=$X/$(basename $f .aar); mkdir -p $d; unzip -qo $f -d $d; done
for j in $X/*/classes.jar $X/*/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes; done
# 2. make aapt2-era library resources digestible for aapt v1 + API-29 framework
find $X/*/res -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
perl -0777 -ne 'while(/<macro name="([^"]+)">([^<]*)<\/macro>/g){print "$1\t$2\n"}' $X/*/res/values*/*.xml > $A/macros.tsv
find $X/*/res -name '*.xml' -print0 | xargs -0 perl -i -pe '
  BEGIN{open F,"'$A'/macros.tsv";while(<F>){chomp;($k,$v)=split/\t/;$m{$k}=$v}}
  s/<macro name="[^"]+">[^<]*<\/macro>//g;                        # aapt2 <macro>: inline it
  s/\@macro\/([\w.]+)/$m{$1}/g;
  s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;     # <id/> tag unknown to aapt v1
  s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g; # no format on android: attrs
  s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;
  s/="\@id\//="\@+id\//g;                                          # forward @id refs in layouts
  s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;'
# 3. android:lStar (API 31) is used by androidx.core's styleable: declare it in a stub "android" package
mkdir -p $A/lstar/res/values
echo '<manifest package="android"/>' > $A/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $A/lstar/res/values/a.xml
aapt package -f -x -M $A/lstar/AndroidManifest.xml -S $A/lstar/res -F $A/lstar.apk
# 4. compile all resources; R.java for the app and for every library package that has resources
S=""; for d in $X/*/res; do S="$S -S $d"; done
PKGS=$(for d in $X/*; do [ -s $d/R.txt ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1; done | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -I $A/lstar.apk \
  -S src/main/res $S $( [ -d src/main/assets ] && echo -A src/main/assets ) --extra-packages "$PKGS" -J $T/r -F $T/resources.ap_ 2>$A/aapt.log || { cat $A/aapt.log; exit 1; }
${JAVA_HOME:+$JAVA_HOME/bin/}javac -nowarn -d $T/classes $(find $T/r -name R.java)
# 5. tell Robolectric where the binary resources are
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
P

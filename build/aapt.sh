#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied,
# puts their classes on the class path (target/classes, test ones in target/test-classes), links
# the app's and the libraries' resources with Debian's aapt into R classes and a resource apk, and
# writes the config that tells Robolectric where those are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
APP=english.mimosa.toeicvocabulary
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$GEN"
res=()
pkgs=()

unpack() { # $1 aar, $2 class dir
    local d=$T/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 rejects <id name=""/> and android: attrs redeclared with a format
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
}

for a in "$T"/aars/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/test-aars/*.aar; do
    if [ ! -f "$T/aars/$(basename "$a")" ]; then unpack "$a" "$T/test-classes"; fi
done

# material uses @id/x before it declares @+id/x: declare every such id up front
mkdir -p "$T/aar/_ids/values"
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$T"/aar/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > "$T/aar/_ids/values/ids.xml"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -S "$T/aar/_ids" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$GEN" -F "$T/resources.ap_"

# Library code reads its own R class: small R classes whose types extend the app's (made non-final)
R=$GEN/${APP//.//}/R.java
sed -i -E 's/public final class R/public class R/; s/public static final class ([a-z]+) \{/public static class \1 {/' "$R"
types=$(grep -oE 'public static class [a-z]+' "$R" | awk '{print $4}')
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
    [ "$p" = "$APP" ] && continue
    mkdir -p "$GEN/${p//.//}"
    {
        echo "package $p;"
        echo "public final class R {"
        for t in $types; do echo "    public static class $t extends $APP.R.$t {}"; done
        echo "}"
    } > "$GEN/${p//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP
PROPS

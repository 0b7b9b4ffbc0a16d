#!/usr/bin/env bash
# Android build steps Maven has no plugin for, run by maven-antrun-plugin in generate-sources:
# unpacks the AARs that maven-dependency-plugin copied to target/aar, links the app's and the
# libraries' resources with Debian's aapt into target/resources.ap_, writes the library R classes
# and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
T=$ROOT/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.lannonex.communityassistant

rm -rf "$T/aar-x" "$T/generated-sources/aapt"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

res_args=()
packages=()
for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # test-only AARs (not in aar/main) go to the test class path
    out=$T/test-classes
    [ -f "$T/aar/main/$name.aar" ] && out=$T/classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out" && jar xf "$jar")
    done
    rm -rf "$out/META-INF"
    [ "$out" = "$T/classes" ] || continue
    if [ -d "$dir/res" ]; then
        # aapt v1 does not read some aapt2-era values
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<id name="([^"]*)"[^>]*>[^<]*</id>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" \
    -F "$T/resources.ap_" \
    -J "$T/generated-sources/aapt" \
    --extra-packages "$extra"

# The app keeps its given R: the generated one must agree with it, then it is dropped.
generated=$T/generated-sources/aapt/${APP_PACKAGE//.//}/R.java
given=src/main/java/${APP_PACKAGE//.//}/R.java
python3 - "$given" "$generated" <<'PY'
import re, sys
def ids(path):
    found, kind = {}, None
    for line in open(path):
        m = re.search(r'class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.search(r'int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m:
            found[kind + '.' + m.group(1)] = int(m.group(2), 0)
    return found
given, generated = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f'{k}: given {given[k]:#x}, linked {generated[k]:#x}' for k in given if k in generated and given[k] != generated[k]]
if bad:
    sys.exit('Resource ids differ from the given R.java:\n' + '\n'.join(bad))
PY
rm "$generated"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOF

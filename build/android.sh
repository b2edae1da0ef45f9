#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path,
# and runs Debian's aapt over the app's and the libraries' resources: it writes R.java for every
# package and target/resources.ap_, which Robolectric loads (see ../shared/BUILD-NOTES.md).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=()
packages=()
for aar in $(find "$T/aars" -name '*.aar' | sort); do
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        # aapt v1 rejects the short <id name="x"/> form.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} + 2>/dev/null || true
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$T/classes" -x 'META-INF/*' 'module-info.class' 2>/dev/null || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# aapt v1 knows no res/navigation/ folder and no forward @id/ references: stage the app's res.
staged="$T/res-app"
rm -rf "$staged"
cp -r src/main/res "$staged"
if [ -d "$staged/navigation" ]; then
    mkdir -p "$staged/xml" "$staged/values"
    {
        echo '<?xml version="1.0" encoding="utf-8"?>'
        echo '<resources>'
        for g in "$staged"/navigation/*.xml; do
            name=$(basename "$g" .xml)
            mv "$g" "$staged/xml/"
            echo "    <item type=\"navigation\" name=\"$name\">@xml/$name</item>"
        done
        echo '</resources>'
    } > "$staged/values/navigation_graphs.xml"
    rmdir "$staged/navigation"
fi
find "$staged" -path '*layout*' -name '*.xml' -o -path '*xml*' -name '*.xml' | xargs sed -i 's/@id\//@+id\//g'

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$staged" "${res_args[@]}" \
    -J "$T/generated-sources/r" --extra-packages "$extra" \
    -F "$T/resources.ap_"

base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=vn.alleren.ioffice
PROPS

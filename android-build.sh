#!/usr/bin/env bash
# The Android build step, run by Maven in generate-sources after the AARs are copied to
# target/aar/main and target/aar/test: unpacks them, puts their classes into target/classes
# (test-only ones into target/test-classes), and runs Debian's aapt once to make R.java for the
# app and each library with resources, and the resources apk that Robolectric reads through
# com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
base=$PWD
out=target/aar/unpacked
rm -rf "$out"
mkdir -p "$out" target/classes target/test-classes/com/android/tools target/generated-sources/r

res=() assets=() packages=()
for aar in target/aar/main/*.aar target/aar/test/*.aar; do
    [ -f "$aar" ] || continue
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    classes=target/classes
    case $aar in target/aar/test/*) classes=target/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    case $aar in target/aar/test/*) continue ;; esac
    if [ -d "$dir/res" ]; then
        # aapt v1 does not read the <id name="..."/> shorthand.
        find "$dir/res" -name '*.xml' -path '*values*' -exec \
            sed -i 's#<id name="\([^"]*\)"[^/>]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A src/main/assets "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_custom_package=com.ixtelix.melony
EOF

#!/usr/bin/env bash
# Puts the classes of each Android library (AAR) in target/aar on the class path and links the
# app's resources with theirs by Debian's aapt, writing the R classes to target/generated-sources/r.
# Usage: tools/unpack-aars.sh <framework-res.apk>   (run from the project root by Maven)
set -euo pipefail
framework=$1
out=target/aar-unpacked
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-libs target/generated-sources/r
res_args=()
packages=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    unzip -q -o "$aar" -d "$dir"
    classes=target/classes
    case $name in
        monitor-*|espresso-*) classes=target/test-libs ;;  # Robolectric's own, for tests only
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    [ "$classes" = target/classes ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects <id name="..."/> in values files.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)[^/]*\/>/<item type="id" name=\1\/>/g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}:pelretec.nicolas")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -I "$framework" -J target/generated-sources/r -F target/resources.ap_
# BuildConfig, as the Android build writes it, from the manifest's version.
code=$(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' src/main/AndroidManifest.xml)
version=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml)
cat > target/generated-sources/r/com/bralator/photofinish/BuildConfig.java <<JAVA
package com.bralator.photofinish;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.bralator.photofinish";
    public static final int VERSION_CODE = $code;
    public static final String VERSION_NAME = "$version";
}
JAVA

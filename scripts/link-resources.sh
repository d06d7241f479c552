#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class path (test-only AARs on the test class path) and links their resources
# with the app's through Debian's aapt, which writes R.java for the app and each library package.
# $1: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
out=target/aars/unpacked
gen=target/generated-sources/r
mkdir -p "$out" "$gen" target/classes target/test-classes

res_args=()
packages=()
for aar in target/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    unzip -q -o "$aar" -d "$dir"
    classes=target/test-classes
    if [ -e "target/aars/main/$name.aar" ]; then
        classes=target/classes
        if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qq -o "$jar" -d "$classes"
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" --extra-packages "$extra" -J "$gen" -F target/resources.ap_

#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied
# into target/aars (their classes.jar and libs/*.jar go into target/classes, or target/test-classes
# for test-only AARs), then runs aapt over the app's res/ and the AARs' res/ to make the R classes
# and the resource package that Robolectric loads.
set -euo pipefail
target="$1"
base="$(cd "$target/.." && pwd)"
unpacked="$target/aar-unpacked"
rdir="$target/generated-sources/r"
mkdir -p "$unpacked" "$rdir" "$target/classes" "$target/test-classes"

expand() { # aar, classes folder
    local aar="$1" out="$2" dir
    dir="$unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # exit 11: the jar holds nothing but META-INF (support-v4's classes.jar)
        [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]; }
    done
    return 0
}

res_args=(-S "$base/src/main/res")
packages="net.bravivan.library"
for aar in $(find "$target/aars/main" -name '*.aar' | sort); do
    expand "$aar" "$target/classes"
    dir="$unpacked/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        packages="$packages:$pkg"
    fi
done
if [ -d "$target/aars/test" ]; then
    for aar in $(find "$target/aars/test" -name '*.aar' | sort); do
        expand "$aar" "$target/test-classes"
    done
fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" \
    --extra-packages "$packages" \
    -J "$rdir" -F "$target/resources.ap_"
# The app keeps its own Manifest class (src/main/java/net/bravivan/yilive/Manifest.java), so the
# one aapt writes for the manifest's <permission> is dropped.
rm -f "$rdir/net/bravivan/yilive/Manifest.java"

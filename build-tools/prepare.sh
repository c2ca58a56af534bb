#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that Maven copied, runs
# Debian's aapt to make R (the app's and each library's) and target/resources.ap_, puts the AARs'
# classes on the class path, and copies the sources that compile into target/app-src.
# Usage: prepare.sh <exclusion list>   (run from the project root by Maven's generate-sources)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
exclusions="${1:-/dev/null}"
framework=/usr/share/android-framework-res/framework-res.apk
r_package=com.ixlalor.mobile.android.sharebox

unpack() { # <aar dir> <unpack dir> <classes dir>
    local aar name dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$2/$name"
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir"; mkdir -p "$dir"
            (cd "$dir" && jar xf "$aar")
            # aapt1 doesn't know the aapt2-only <id name="x"/> tag.
            if [ -d "$dir/res/values" ]; then
                sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir"/res/values/*.xml
            fi
            mkdir -p "$3"
            for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                [ -e "$jar" ] && (cd "$3" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
            done
            touch "$dir"
        fi
    done
}

mkdir -p "$target/classes" "$target/test-classes"
unpack "$target/aars/main" "$target/aar" "$target/classes"
unpack "$target/aars/test" "$target/aar-test" "$target/test-classes"

# R for the app and for every library that has resources, and the resource table Robolectric reads.
res_args=(-S "$root/src/main/res")
packages=()
for dir in "$target"/aar/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# The libraries' assets (e.g. the time zone data of threetenabp) go into the resource table too.
asset_args=()
for dir in "$target"/aar/*/; do
    [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" -I "$framework" \
    --custom-package "$r_package" --extra-packages "$extra" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=$r_package
EOF

# The sources that compile: src/main/java and each library replacement under stubs/, less the
# files in the exclusion list (paths relative to the project root, one a line, # for comments).
rm -rf "$target/app-src"
mkdir -p "$target/app-src"
sources=("$root/src/main/java")
for dir in "$root"/stubs/*/; do
    [ -d "$dir" ] && [ "$(basename "$dir")" != server ] && sources+=("${dir%/}")
done
for src in "${sources[@]}"; do
    cp -r "$src"/. "$target/app-src/"
done
{ grep -v '^\s*\(#\|$\)' "$exclusions" || true; } | while read -r path; do
    for src in "${sources[@]}"; do
        rel="${root}/${path}"
        case "$rel" in
            "$src"/*) rm -f "$target/app-src/${rel#"$src"/}" ;;
        esac
    done
done

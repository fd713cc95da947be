#!/usr/bin/env bash
# Called by the pom in generate-sources: unpacks the AARs that Maven resolved (it puts none on a
# class path), builds R and the resource table with Debian's aapt, and tells Robolectric where
# they are.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
rdir=$2
unpacked=$target/aars
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$rdir"

res_args=()
packages=()

# unpack AAR_PATH OUT_DIR: its classes go to OUT_DIR, its res and R.txt stay in $unpacked.
unpack() {
    local aar=$1 out=$2 dir
    dir=$unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ "$out" = "$target/classes" ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    fi
    return 0
}

main_aars=$(tr ':' '\n' < "$target/aars.txt")
for aar in $main_aars; do
    unpack "$aar" "$target/classes"
done
for aar in $(tr ':' '\n' < "$target/test-aars.txt"); do
    if ! grep -qxF "$aar" <<< "$main_aars"; then
        unpack "$aar" "$target/test-classes"
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$rdir" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=pe.talrolor.videocrop
EOF

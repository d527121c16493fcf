#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to <build dir>/aar, puts its classes on the class path
# (<build dir>/classes) and makes R for the app and each library with Debian's aapt.
set -e
out="$1"
aars="$out/aar"
mkdir -p "$out/classes" "$out/generated-sources/r"
exec 9>"$out/aapt.lock" && flock 9
res=() pkgs=""
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    if [ ! -f "$dir/unpacked" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$out/classes" && jar xf "$jar"); fi
        done
        rm -rf "$out/classes/META-INF"
        touch "$dir/unpacked"
    fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    pkgs="$pkgs${pkgs:+:}$pkg"
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pkgs" -F "$out/resources.ap_" -m -J "$out/generated-sources/r"

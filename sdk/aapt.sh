#!/usr/bin/env bash
# Links src/main/res with every library's resources using Debian's aapt (v1) and writes R.java for the
# SDK (com.valraren.splay) and for each library package that has resources, plus resources.ap_, which
# the tests hand to Robolectric.
set -euo pipefail
root="$1"; target="$2"
aars="$root/android-deps/target/aars"
out="$target/generated-sources/r"
mkdir -p "$out"
res_args=(); packages=()
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
{ aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    $( [ -d "$root/src/main/assets" ] && echo -A "$root/src/main/assets" ) \
    -J "$out" --extra-packages "$extra" -F "$target/resources.ap_" 2>&1; } | { grep -v "nothing matches overlay" || true; }

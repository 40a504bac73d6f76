#!/usr/bin/env bash
# Unpacks every AAR listed in aar-paths.txt: classes.jar and libs/*.jar into classes/, the rest
# (res/, AndroidManifest.xml, R.txt) into aars/<name>/ for aapt. Rewrites aapt2-only syntax that
# Debian's aapt v1 can't read, keeping its meaning (see BUILD-NOTES).
set -euo pipefail
target="$1"
mkdir -p "$target/classes" "$target/aars"
tr ':' '\n' < "$target/aar-paths.txt" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    [ -f "$dir/.done" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$target/classes" && jar xf "$j")
    done
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
            's{(<declare-styleable.*?</declare-styleable>)}{ my $b = $1; $b =~ s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; $b =~ s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g; $b }gse' {} +
        find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    fi
    touch "$dir/.done"
done
rm -rf "$target/classes/META-INF"

#!/usr/bin/env bash
# Unpacks every AAR that copy-dependencies put in target/aars: classes.jar into target/classes,
# res/, R.txt and AndroidManifest.xml into target/aar/<name>/ for the app's aapt run.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes aar
for f in aars/*.aar; do
  name=$(basename "$f" .aar)
  dir="aar/$name"
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "../../$f" classes.jar R.txt AndroidManifest.xml res)
  if [ -f "$dir/classes.jar" ]; then (cd classes && jar xf "../$dir/classes.jar"); fi
  rm -f "$dir/classes.jar" classes/META-INF/MANIFEST.MF
  touch "$dir/.done"
done

#!/usr/bin/env bash
# Unzips each library AAR that maven-dependency-plugin copied to AAR_DIR into AAR_DIR/<name>/,
# whose classes.jar the pom puts on the classpath and whose res/ goes to aapt.
set -euo pipefail
cd "$1"
for aar in *.aar; do
  name=${aar%.aar}
  [ -f "$name/classes.jar" ] || unzip -qo "$aar" -d "$name"
done

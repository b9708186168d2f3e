#!/usr/bin/env bash
# Unzips each AAR in $1 into a folder of its name and joins their classes.jar into $1/classes.jar.
set -e
cd "$1"
rm -rf classes && mkdir classes
for aar in *.aar; do
    name=${aar%.aar}
    rm -rf "$name" && mkdir "$name"
    (cd "$name" && jar xf "../$aar")
    if [ -f "$name/classes.jar" ]; then
        (cd classes && jar xf "../$name/classes.jar")
    fi
done
rm -rf classes/META-INF
jar cf classes.jar -C classes .

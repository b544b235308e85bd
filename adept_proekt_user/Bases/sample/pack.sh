#!/usr/bin/env bash
# Packs the sborniks of this folder into ../sample.apb, the format newThread reads: a zip of the .aps
# files, DES/ECB/PKCS5-encrypted with the 8-character key Main_form.kdB.
set -euo pipefail
cd "$(dirname "$0")"
key=$(grep -o 'kdB = "[^"]*"' ../../../src/main/java/Main_form.java | cut -d'"' -f2)
rm -f /tmp/sample.zip
zip -q -X /tmp/sample.zip sb2P.aps sbMRR.aps
openssl enc -des-ecb -provider legacy -provider default -K "$(printf '%s' "$key" | xxd -p)" -in /tmp/sample.zip -out ../sample.apb

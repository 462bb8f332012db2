#!/bin/sh
# Stand-in TLS setup for stubs/web (the test web server, not part of the app).
# Usage: make-certs.sh <outdir> <address>
# Makes <outdir>/standin.p12 (key pair, SAN for every host the stand-in serves),
# <outdir>/truststore.p12 (its certificate) and <outdir>/hosts (for jdk.net.hosts.file).
# Existing key stores are kept; both are made again only when one of them is missing.
set -e
out=$1
address=$2
hosts="www.youtube.com socialblade.com i.ytimg.com yt3.ggpht.com firebasestorage.googleapis.com"
pass=changeit

mkdir -p "$out"
if [ ! -f "$out/standin.p12" ] || [ ! -f "$out/truststore.p12" ]; then
    rm -f "$out/standin.p12" "$out/truststore.p12" "$out/standin.cer"
    san=$(echo "$hosts" | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=www.youtube.com" -ext "SAN=$san" \
        -storetype PKCS12 -keystore "$out/standin.p12" -storepass "$pass" -keypass "$pass"
    keytool -exportcert -alias standin -keystore "$out/standin.p12" -storepass "$pass" -file "$out/standin.cer"
    keytool -importcert -noprompt -alias standin -file "$out/standin.cer" \
        -storetype PKCS12 -keystore "$out/truststore.p12" -storepass "$pass"
    rm -f "$out/standin.cer"
fi
echo "$address $hosts" > "$out/hosts"

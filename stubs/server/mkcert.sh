#!/bin/sh
# Makes the self-signed certificate (keystore) and matching truststore for the stand-in HTTPS server.
# Usage: sh stubs/server/mkcert.sh <keystore.p12> <truststore.p12>
set -e
KS="$1"
TS="$2"
if [ -z "$KS" ] || [ -z "$TS" ]; then
  echo "usage: sh mkcert.sh <keystore.p12> <truststore.p12>" >&2
  exit 2
fi
if [ -f "$KS" ]; then
  exit 0
fi
mkdir -p "$(dirname "$KS")" "$(dirname "$TS")"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 \
  -storetype PKCS12 -keystore "$KS" -storepass changeit -keypass changeit
CERT="$KS.cer"
keytool -exportcert -alias standin -keystore "$KS" -storetype PKCS12 -storepass changeit -file "$CERT"
rm -f "$TS"
keytool -importcert -noprompt -alias standin -file "$CERT" \
  -storetype PKCS12 -keystore "$TS" -storepass changeit
rm -f "$CERT"

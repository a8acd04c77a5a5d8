#!/bin/sh
# Stand-in API setup: makes under target/api/ (when missing) a self-signed key store, its PEM, a trust store and a hosts file.
cd "$(dirname "$0")/../.." && mkdir -p target/api && cd target/api || exit 1
PW=changeit
[ -f server.p12 ] || keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=apps.example \
  -ext san=dns:apps.example,dns:localhost,ip:127.0.0.1 -keystore server.p12 -storetype PKCS12 -storepass $PW -keypass $PW
[ -f server.pem ] || keytool -exportcert -rfc -alias api -keystore server.p12 -storepass $PW -file server.pem
[ -f trust.p12 ] || keytool -importcert -noprompt -alias api -file server.pem -keystore trust.p12 -storetype PKCS12 -storepass $PW
[ -f hosts ] || echo "127.0.0.1 apps.example localhost" > hosts

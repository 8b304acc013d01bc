#!/bin/sh
# Starts the stand-in for the app's servers (see server.js). Makes, when missing, into run/:
# a self-signed cert for all the host names, a JKS trust store holding it (password changeit)
# and a hosts file for the JVM (-Djdk.net.hosts.file), then serves on 127.0.0.1:${PORT:-443}.
set -e
cd "$(dirname "$0")"
HOSTS="www.learnhub.example www.chat-host.example www.app-host.example www.learning-hub.example www.chatapp.example api.textlocal.in"
mkdir -p run
if [ ! -f run/cert.pem ] || [ ! -f run/key.pem ]; then
    SAN="$(for h in $HOSTS localhost; do printf 'DNS:%s,' "$h"; done)IP:127.0.0.1"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=www.learnhub.example" \
        -addext "subjectAltName=$SAN" -keyout run/key.pem -out run/cert.pem 2>/dev/null
    rm -f run/truststore.jks
fi
if [ ! -f run/truststore.jks ]; then
    keytool -importcert -noprompt -alias stand-in -file run/cert.pem -keystore run/truststore.jks \
        -storetype JKS -storepass changeit >/dev/null 2>&1
fi
[ -f run/hosts ] || echo "127.0.0.1 $HOSTS localhost" > run/hosts
[ -d node_modules ] || npm install --no-audit --no-fund
exec node server.js

#!/usr/bin/env bash
# Makes, with openssl, the certificates for the operator stand-in (stubs/OperatorStandIn.java),
# valid for one day, so nothing with an expiry date is committed:
#   DIR/ca.pem                          a certification authority of its own
#   DIR/server.p12                      the server's key and certificate for localhost (password stand-in)
#   DIR/client.pem and DIR/client.key   a client certificate whose common name is NAME, and its key
# Usage: stubs/make-operator-certs.sh DIR NAME
set -euo pipefail
dir=$1
name=$2
mkdir -p "$dir"
cd "$dir"
openssl req -x509 -newkey rsa:2048 -nodes -days 1 -keyout ca.key -out ca.pem -subj "/CN=operator stand-in CA" 2>/dev/null
openssl req -newkey rsa:2048 -nodes -keyout server.key -out server.csr -subj "/CN=localhost" 2>/dev/null
printf 'subjectAltName=DNS:localhost,IP:127.0.0.1\n' > server.ext
openssl x509 -req -days 1 -in server.csr -CA ca.pem -CAkey ca.key -CAcreateserial -extfile server.ext -out server.pem 2>/dev/null
openssl pkcs12 -export -in server.pem -inkey server.key -passout pass:stand-in -out server.p12
openssl req -newkey rsa:2048 -nodes -keyout client.key -out client.csr -subj "/CN=$name" 2>/dev/null
openssl x509 -req -days 1 -in client.csr -CA ca.pem -CAkey ca.key -CAcreateserial -out client.pem 2>/dev/null

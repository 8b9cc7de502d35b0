#!/bin/bash
# Starts the XMPP stand-in (Debian's prosody) in the background with the seed users of the server
# stand-in: user name and the password the app sends (md5 hex of the typed password).
set -e
CFG="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
command -v prosody >/dev/null || { apt-get update -q && apt-get install -y -q prosody; }
mkdir -p /tmp/stub-prosody/data
chown -R prosody:prosody /tmp/stub-prosody 2>/dev/null || true
for u in alice:secret1 bob:secret2 carol:secret3 dave:secret4 eve:secret5 frank:secret6; do
  pw=$(printf %s "${u#*:}" | md5sum | cut -d' ' -f1)
  prosodyctl --config "$CFG" register "${u%%:*}" localhost "$pw"
done
# Debian's package may have started its own prosody (default config, TLS required) on 5222.
service prosody stop >/dev/null 2>&1 || true
prosodyctl --config "$CFG" status >/dev/null 2>&1 && exit 0
prosodyctl --config "$CFG" start
for i in 1 2 3 4 5 6 7 8 9 10; do
  (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0 || sleep 1
done
echo "prosody did not open 5222" >&2; exit 1

#!/usr/bin/env bash
# Starts the local stand-ins in the background, on 127.0.0.1, and waits until they answer:
# - the Cloudant server: pouchdb-server (npm, cloudant/package.json), in memory, with the admin
#   user of cloudant/config.json, on the port of CLOUDANT_HOST;
# - OpenStack Swift with its Keystone v2.0 token service: swift/swift.py, serving the folder
#   swift/data (a subfolder is a container), on the port of OS_AUTH_URL.
# Settings: src/main/resources/dorneTec.properties. A stand-in that already answers is left as it is.
set -e
cd "$(dirname "$0")"
settings=../src/main/resources/dorneTec.properties
setting() { sed -n "s/^$1=//p" "$settings"; }
cloudant=$(setting CLOUDANT_PROTOCOL)://$(setting CLOUDANT_HOST)/
swift=$(setting OS_AUTH_URL)

if ! curl -s "$cloudant" >/dev/null; then
  [ -d cloudant/node_modules ] || (cd cloudant && npm ci --omit=optional --no-audit --no-fund)
  config=$(mktemp)  # the server rewrites the admin password in its config into a hash
  cp cloudant/config.json "$config"
  nohup cloudant/node_modules/.bin/pouchdb-server --in-memory -n -o 127.0.0.1 \
    -p "${cloudant##*:}" -c "$config" >/tmp/cloudant-stand-in.out 2>&1 &
fi
if ! curl -s "$swift" >/dev/null; then
  mkdir -p swift/data
  nohup python3 swift/swift.py swift/data "$settings" >/tmp/swift-stand-in.out 2>&1 &
fi
for url in "$cloudant" "$swift"; do
  for i in $(seq 50); do curl -s "$url" >/dev/null && break; sleep 0.2; done
  curl -s "$url" >/dev/null || { echo "stand-in at $url did not start"; exit 1; }
done
echo "stand-ins ready: Cloudant $cloudant, Swift $swift"

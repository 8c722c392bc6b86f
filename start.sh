#!/bin/sh
# Starts the program under Robolectric with the stand-in server up; PNGs of its screens go to target/screens/.
set -eu
cd "$(dirname "$0")"
rm -f target/stand-in/server.pid
python3 stubs/server/server.py serve target/stand-in &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
while [ ! -f target/stand-in/server.pid ]; do kill -0 $server; sleep 0.2; done
mvn -B -q test -Dtest=LaunchApp

#!/bin/sh
# Stops the API stand-in started by start.sh and waits until it has exited.
cd "$(dirname "$0")/../.." || exit 1
if [ -f target/api/server.pid ]; then
  P=$(cat target/api/server.pid); kill $P 2>/dev/null
  while kill -0 $P 2>/dev/null; do sleep 0.1; done
fi
rm -f target/api/server.pid

#!/bin/bash
# Starts the API stand-in in the background (pid in target/api/server.pid, log in server.log) and waits for its port. Usage: start.sh [port]
cd "$(dirname "$0")/../.." && sh stubs/api/prepare.sh || exit 1
PORT=${1:-443}
java stubs/api/ApiStandIn.java stubs/api/data target/api/server.p12 changeit $PORT > target/api/server.log 2>&1 &
echo $! > target/api/server.pid
for i in $(seq 100); do
  kill -0 $! 2>/dev/null || { cat target/api/server.log >&2; exit 1; }
  (: > /dev/tcp/127.0.0.1/$PORT) 2>/dev/null && exit 0
  sleep 0.3
done
echo "API stand-in did not answer on port $PORT" >&2; exit 1

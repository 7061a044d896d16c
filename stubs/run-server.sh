#!/bin/sh
# Starts the stand-in events API (stubs/server/eventsapi/EventsServer.java) on 127.0.0.1:PORT.
# Usage: stubs/run-server.sh PORT
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/server.classpath
exec java -cp "target/test-classes:$(cat target/server.classpath)" eventsapi.EventsServer "${1:?usage: stubs/run-server.sh PORT}" stubs/server

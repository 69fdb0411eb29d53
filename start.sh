#!/usr/bin/env bash
# Builds the MIDlet, starts the score service stand-in on localhost:8765 (the port the JAD
# names) and opens the game in the MicroEmulator window. Without a display, run it under
# xvfb-run.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
java stubs/server/ScoreServer.java 8765 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
java -cp "$(cat target/emulator.classpath):target/umidlet.jar" org.microemu.app.Main \
	--propertiesjad target/umidlet.jad unnamed.UMidlet

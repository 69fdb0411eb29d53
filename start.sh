#!/usr/bin/env bash
# Builds the MIDlet, starts the score service stand-in on localhost:8765 (the port the JAD
# names) unless it runs already, and opens the game in the MicroEmulator window. The stand-in
# keeps running after the window closes, so a later start finds the registered player; stop it
# with: pkill -f ScoreServer.java. Without a display, run this under xvfb-run.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
if ! (exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null; then
	nohup java stubs/server/ScoreServer.java 8765 > target/score-service.log 2>&1 &
	for i in $(seq 1 50); do
		(exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null && break
		sleep 0.2
	done
fi
exec java -cp "$(cat target/emulator.classpath):target/umidlet.jar" org.microemu.app.Main \
	--propertiesjad target/umidlet.jad unnamed.UMidlet

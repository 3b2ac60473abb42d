#!/bin/bash
# Starts the app: the stand-in server, then the launcher under Robolectric; prints the first screen's
# texts and saves its picture to target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
source stubs/server/start.sh
mvn -B -q --no-transfer-progress test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false \
    -Dsurefire.redirectTestOutputToFile=false \
    > target/start.log 2>&1 || { cat target/start.log; exit 1; }
sed -n '/^Screen: /,/^Picture: /p' target/start.log

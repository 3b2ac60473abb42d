#!/bin/bash
# Starts the stand-in server, builds the app and runs its tests, then stops the server.
set -euo pipefail
cd "$(dirname "$0")"
source stubs/server/start.sh
mvn -B --no-transfer-progress test

#!/usr/bin/env bash
# Starts the app the way its host does: the API stand-in, then the launcher activity (splash) under
# Robolectric up to the start screen (AdActivity); screenshots land in target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
ls target/screens

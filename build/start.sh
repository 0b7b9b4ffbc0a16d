#!/usr/bin/env bash
# Starts the app in its host, Robolectric, from the launcher intent, with the stand-ins of stubs/
# running, and prints what the screen shows (see src/test/java/.../AppStart.java).
exec "$(dirname "$0")/test.sh" -q -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "$@"

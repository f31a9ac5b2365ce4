#!/usr/bin/env bash
# The start command (see README): builds, then opens the app's launcher activity, or the activity
# class named by $1, under Robolectric; writes the screen to $2 (default target/screen.png) and
# prints its visible text.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
OMP_THREAD_LIMIT=1 java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  -Drobolectric.usePreinstrumentedJars=false start.AppStart "${1:-}" "${2:-target/screen.png}"

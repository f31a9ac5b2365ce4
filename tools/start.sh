#!/usr/bin/env bash
# The start command (see README): builds, then opens the app's launcher activity, or the activity
# class named by $1, under Robolectric; writes the screen to $2 (default target/screen.png) and
# prints its visible text. The stand-in server (stubs/server) starts in the same JVM before the app
# and stops with it; the JVM resolves the code's host names to it and trusts its certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
OMP_THREAD_LIMIT=1 java -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file=target/stubs/hosts \
  -Djavax.net.ssl.trustStore=target/stubs/truststore.jks -Djavax.net.ssl.trustStorePassword=stub-server \
  start.AppStart "${1:-}" "${2:-target/screen.png}"

#!/usr/bin/env bash
# The start: builds the app, then runs the bank stand-in and the launcher (stubs/bankserver/stub/Launcher)
# in one JVM under Robolectric, reading commands from the terminal.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.cp -Dmdep.includeScope=test >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/test.cp)" \
  org.junit.runner.JUnitCore stub.Launcher

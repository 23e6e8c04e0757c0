#!/bin/bash
# The start: builds the app and its tests, then runs the launcher (it reads commands from standard input).
set -e
cd "$(dirname "$0")/.."
mvn -B -q -ntp install -DskipTests
mvn -B -q -ntp -pl app dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Duser.timezone=Europe/Oslo --add-opens java.base/java.io=ALL-UNNAMED -cp "app/target/test-classes:app/target/classes:$(cat app/target/test-classpath.txt)" no.welralor.fixit.host.Launcher

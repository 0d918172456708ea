#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-ins and reads commands from standard input,
# one a line (README "Start"): ./start.sh < commands.txt, or ./start.sh and type them.
# START_LOG=stderr also prints the app's android.util.Log output.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -Dstyle.color=never test-compile dependency:build-classpath \
    -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt 2>&1 | sed "s/\x1b\[0m//g" >&2
exec java -Drobolectric.usePreinstrumentedJars=false ${START_LOG:+-Drobolectric.logging=$START_LOG} \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt):target/monitor/classes.jar" \
    com.draratro.seconddisplay.host.StartHost \
    2> >(grep --line-buffered -v '^\[Robolectric\] WARN: Android SDK .* requires Java' >&2)

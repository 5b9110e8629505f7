#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-ins from stubs/ (README, "Start"): remote keys
# come from standard input, screens go to target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-18080}
mvn -B -q test-compile -Dproxy.base.url=http://127.0.0.1:$port/ </dev/null >&2
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging.enabled=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" org.junit.runner.JUnitCore com.talrabex.tv.StartApp

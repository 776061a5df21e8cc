#!/bin/sh
# The start (engine stand-in): builds, then launches UE3JavaApp under Robolectric and runs the
# engine's calls read from standard input, one a line (see EngineSession). Argument AMAZON: the Amazon build.
cd "$(dirname "$0")/../.." || exit 1
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2 || exit 1
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" com.evralin.gunnerzandroid.engine.EngineLauncher "$@"

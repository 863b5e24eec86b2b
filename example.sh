#!/bin/bash
# Runs one library example from examples/ on Robolectric (examples.Run), against the stand-ins:
#   ./example.sh NAME [ARGS]   NAME = the class examples/Name.java with its first letter lower case
# Each example takes its input from ARGS (see its class comment), with the sample data as default.
set -eu
cd "$(dirname "$0")"
if [ $# = 0 ] || [ ! -f "examples/${1^}.java" ]; then
  echo "usage: ./example.sh NAME [ARGS], NAME one of:" $(ls examples | sed -n 's/\.java$//p' | grep -vx Run | tr A-Z a-z) >&2
  exit 2
fi
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.lang=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" examples.Run "$@"

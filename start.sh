#!/bin/sh
# Starts the kiosk app on Robolectric (com.elvitia.machine.host.KioskHost) together with the
# stand-in back end, SIP2 server, UHF pad and sensor board from stubs/standin, all on loopback.
# The user's actions come on standard input, one per line (an unknown line lists them), e.g.
#   tap sumbit_btn | type name_et 1001 | keys IC0001 | pick spinner_rfid 1 | wait 2 | back | quit
#   pad put T0003 | pad take T0001 | person
#   restart (the kiosk off and on: every activity ends, what the app stored stays, it starts again)
# Options before the class (e.g. -Drobolectric.logging=stdout to see the app's log) may be given
# as arguments. Needs Java 17, Maven, aapt, android-framework-res, unzip and socat (see README).
set -eu
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.lang=ALL-UNNAMED "$@" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" com.elvitia.machine.host.KioskHost

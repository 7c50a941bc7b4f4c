#!/usr/bin/env bash
# Starts the suite in MicroEmulator's window with the stand-ins of stubs/: the dial-up modem runs
# in its own JVM (hosting the emulated Bluetooth air), the SMS network and the Bluetooth link are
# loaded into MicroEmulator with --impl. Sent messages land in sms/out/; drop incoming ones into
# sms/in/PORT/ (first line the sender's number, then the text).
#   ./run-suite.sh          MicroEmulator's default device
#   ./run-suite.sh s60      the S60 3rd edition FP2 descriptor (stubs/org/microemu/device/default/s60.xml)
# JAVA_OPTS adds phone properties, e.g. JAVA_OPTS=-Dwireless.messaging.sms.smsc= ; MODEM_ARGS=refuse
# starts a modem that answers ERROR.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
CP="$(cat target/classpath.txt):target/test-classes"
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost"
java $BT -Dbluecove.emu.rmiRegistry=true -cp "$CP" DialUpModemStub $MODEM_ARGS &
MODEM=$!
trap 'kill $MODEM' EXIT
sleep 3
DEVICE=()
if [ "$1" = s60 ]; then DEVICE=(--device org/microemu/device/default/s60.xml); fi
java $BT -Dmicroedition.locale=en-US -Dsms.dir=sms $JAVA_OPTS -cp "$CP" SuiteWindow "${DEVICE[@]}" \
  --impl SmsNetworkStub --impl BluetoothLinkStub target/STCServices.jar

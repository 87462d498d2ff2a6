#!/bin/bash
# Starts the stand-in of the app's back-end servers (stubs/server, package server) in the background
# unless it already answers, then waits until it answers. Run from anywhere; needs target/classes
# (mvn -B compile) and the right to bind ports 80 and 443.
cd "$(dirname "$0")/../.." || exit 1
ping() { (exec 3<>/dev/tcp/127.0.0.1/80 && printf 'GET / HTTP/1.0\r\n\r\n' >&3 && head -c 12 <&3 | grep -q HTTP) 2>/dev/null; }
ping && exit 0
[ -f target/classes/server/Main.class ] || { echo "target/classes/server/Main.class missing: run mvn -B compile" >&2; exit 1; }
mkdir -p target/stub-server
nohup java -Djava.awt.headless=true -cp target/classes server.Main stubs/server/seed.json > target/stub-server/server.log 2>&1 &
echo $! > target/stub-server/server.pid
i=0
while [ $i -lt 60 ]; do
    ping && [ -f target/stub-server/truststore.p12 ] && exit 0
    sleep 0.5
    i=$((i + 1))
done
echo "stand-in server did not answer; see target/stub-server/server.log" >&2
exit 1

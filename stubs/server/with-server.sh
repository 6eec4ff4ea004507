#!/bin/bash
# Runs a command with the stand-in LeTV server (stubs/server) up on 127.0.0.1:80 and :443:
#   stubs/server/with-server.sh mvn test
# Compiles the server into target/server, makes the self-signed keystore for every host of
# stubs/server/hosts if missing, starts the server, waits until it answers, runs the command,
# stops the server and exits with the command's status.
set -u
cd "$(dirname "$0")/../.."
SRC=stubs/server
OUT=target/server
mkdir -p "$OUT"
javac -nowarn -d "$OUT" "$SRC"/*.java || exit 1
if [ ! -f "$OUT/keystore.jks" ]; then
    SAN=$(awk '!/^#/ && NF >= 2 { printf "%sdns:%s", sep, $2; sep="," }' "$SRC/hosts")
    keytool -genkeypair -keystore "$OUT/keystore.jks" -storepass changeit -keypass changeit \
        -alias letv-stand-in -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=disk-service.example, O=LeTV stand-in" -ext "SAN=$SAN,ip:127.0.0.1" >/dev/null 2>&1 \
        || { echo "keytool failed" >&2; exit 1; }
fi
java -cp "$OUT" Main "$SRC/accounts.txt" "$OUT/keystore.jks" > "$OUT/server.log" 2>&1 &
PID=$!
i=0
until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do
    i=$((i + 1))
    if [ $i -gt 100 ] || ! kill -0 $PID 2>/dev/null; then
        echo "stand-in server did not start, see $OUT/server.log" >&2
        cat "$OUT/server.log" >&2
        kill $PID 2>/dev/null
        exit 1
    fi
    sleep 0.1
done
"$@"
STATUS=$?
kill $PID 2>/dev/null
wait $PID 2>/dev/null
exit $STATUS

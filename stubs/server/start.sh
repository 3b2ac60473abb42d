# Stands in for the back end: compiles and starts stubs/server in the background (sourced; it stops when the calling script exits).
mkdir -p target/server
javac -d target/server stubs/server/StubServer.java
java -Djdk.net.hosts.file=stubs/hosts -cp target/server StubServer . > target/server/server.log 2>&1 &
STUB_SERVER_PID=$!
trap 'kill $STUB_SERVER_PID 2>/dev/null' EXIT
until grep -q '^ready$' target/server/server.log; do
    kill -0 $STUB_SERVER_PID 2>/dev/null || { cat target/server/server.log; exit 1; }
    sleep 0.2
done

#!/usr/bin/env bash
# Starts and stops the stand-in servers the app's tests talk to: the school-transit server
# stand-in (stubs/server/transit_server.py, HTTPS on 127.0.0.1:443) and Debian's mosquitto as the
# MQTT broker (127.0.0.1:1883). Run from the repo root:  bash stubs/servers.sh start|stop
# `start` first makes, if missing, target/stubs/server.key + server.crt (self-signed, for the
# app's host names) and target/stubs/truststore.p12 (password changeit) for the JVM:
#   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stubs/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=changeit
# Pids and logs: target/stubs/{transit,mosquitto}.{pid,log}.
set -u
cd "$(dirname "$0")/.." || exit 1
D=target/stubs
NAMES="www.school-transit.example www.otp-service.example portal.example"

alive() { # pidfile pattern: true if that pid runs a command line containing pattern
  local p; p=$(cat "$1" 2>/dev/null) || return 1
  [ -n "$p" ] && tr '\0' ' ' <"/proc/$p/cmdline" 2>/dev/null | grep -q -- "$2"
}

stop_one() { # name pattern
  local f=$D/$1.pid p i
  if alive "$f" "$2"; then
    p=$(cat "$f"); kill "$p" 2>/dev/null
    for i in $(seq 50); do alive "$f" "$2" || break; sleep 0.1; done
    alive "$f" "$2" && kill -9 "$p" 2>/dev/null
  fi
  rm -f "$f"
}

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

wait_port() { # name port
  local i
  for i in $(seq 100); do
    # Only whether it still runs: while pyenv's python3 shim execs the interpreter, its command
    # line can read wrong for a moment.
    kill -0 "$(cat "$D/$1.pid")" 2>/dev/null || break
    port_open "$2" && return 0
    sleep 0.1
  done
  echo "servers.sh: $1 did not come up on port $2; log $D/$1.log:" >&2
  tail -n 20 "$D/$1.log" >&2
  return 1
}

make_cert() {
  [ -s $D/server.key ] && [ -s $D/server.crt ] && [ -s $D/truststore.p12 ] && return 0
  rm -f $D/server.key $D/server.crt $D/truststore.p12
  local san="" n
  for n in $NAMES localhost; do san="$san${san:+,}DNS:$n"; done
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout $D/server.key -out $D/server.crt \
    -subj "/CN=www.school-transit.example" -addext "subjectAltName=$san,IP:127.0.0.1" 2>/dev/null \
    || { echo "servers.sh: openssl failed" >&2; return 1; }
  local out
  out=$(keytool -importcert -noprompt -alias school-transit -file $D/server.crt -keystore $D/truststore.p12 \
    -storetype PKCS12 -storepass changeit 2>&1) || { echo "servers.sh: keytool failed: $out" >&2; return 1; }
}

start() {
  mkdir -p $D
  make_cert || return 1
  stop_one transit transit_server.py
  stop_one mosquitto mosquitto
  nohup "${PYTHON:-python3}" stubs/server/transit_server.py $D/server.crt $D/server.key \
    </dev/null >$D/transit.log 2>&1 &
  echo $! >$D/transit.pid
  nohup mosquitto -c stubs/mosquitto.conf </dev/null >$D/mosquitto.log 2>&1 &
  echo $! >$D/mosquitto.pid
  wait_port transit 443 && wait_port mosquitto 1883 || return 1
  echo "servers.sh: transit server on 127.0.0.1:443 (pid $(cat $D/transit.pid)), mosquitto on 127.0.0.1:1883 (pid $(cat $D/mosquitto.pid))"
}

stop() {
  stop_one transit transit_server.py
  stop_one mosquitto mosquitto
  echo "servers.sh: stopped"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  restart) stop && start ;;
  *) echo "usage: bash stubs/servers.sh start|stop|restart" >&2; exit 2 ;;
esac

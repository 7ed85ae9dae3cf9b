#!/usr/bin/env bash
# Installs (apt) and starts, on 127.0.0.1, what FlinkNetConf needs: PostgreSQL with
# src/main/resources/schema.sql loaded, Redis, and an Apache Kafka broker (KRaft, single node, its
# own JVM), then creates the topics named in the config file. `stop` stops them again.
#   scripts/services.sh start [conf/netconf.properties]
#   scripts/services.sh stop
set -euo pipefail

root=$(cd "$(dirname "$0")/.." && pwd)
run_dir=${NETCONF_RUN_DIR:-/tmp/netconf-services}
conf=${2:-$root/conf/netconf.properties}
mkdir -p "$run_dir"

prop() { grep -E "^$1=" "$conf" | head -n 1 | cut -d= -f2-; }

pg_version() { ls /usr/lib/postgresql 2>/dev/null | sort -n | tail -n 1; }

install_packages() {
  local missing=()
  command -v redis-server >/dev/null || missing+=(redis-server)
  command -v faketime >/dev/null || missing+=(faketime)
  [ -n "$(pg_version)" ] || missing+=(postgresql)
  if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
  fi
}

start_postgres() {
  local v db user pw
  v=$(pg_version)
  db=$(prop db.url | sed -E 's|.*/([^/?]+).*|\1|')
  user=$(prop db.user)
  pw=$(prop db.password)
  pg_lsclusters -h | grep -q "^$v main" || pg_createcluster "$v" main
  pg_ctlcluster "$v" main status >/dev/null 2>&1 || pg_ctlcluster "$v" main start
  su postgres -c "psql -q -v ON_ERROR_STOP=1" <<SQL
SELECT 'CREATE ROLE "$user" LOGIN' WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = '$user')\gexec
ALTER ROLE "$user" PASSWORD '$pw';
SELECT 'CREATE DATABASE "$db" OWNER "$user"' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = '$db')\gexec
SQL
  PGPASSWORD=$pw psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U "$user" -d "$db" -f "$root/src/main/resources/schema.sql"
}

start_redis() {
  local hp pw
  hp=$(prop redis.host-port)
  pw=$(prop redis.password)
  # A server without this password (such as one the package started) is replaced.
  if ! redis-cli -h "${hp%:*}" -p "${hp#*:}" -a "$pw" --no-auth-warning config get requirepass 2>/dev/null | grep -qx "$pw"; then
    redis-cli -h "${hp%:*}" -p "${hp#*:}" shutdown nosave >/dev/null 2>&1 || true
    redis-server --bind 127.0.0.1 --port "${hp#*:}" --requirepass "$pw" --save '' --appendonly no \
      --daemonize yes --dir "$run_dir" --logfile "$run_dir/redis.log"
  fi
}

kafka_java() {
  java -Xmx512m -Dlog4j.configuration="file:$root/scripts/kafka/log4j.properties" -cp "$(cat "$run_dir/kafka.classpath")" "$@"
}

start_kafka() {
  local bootstrap topics t
  bootstrap=$(prop bootstrap.servers)
  mvn -B -q -f "$root/scripts/kafka/pom.xml" dependency:build-classpath -Dmdep.outputFile="$run_dir/kafka.classpath"
  if ! kafka_java kafka.admin.TopicCommand --bootstrap-server "$bootstrap" --list >/dev/null 2>&1; then
    sed "s|^log.dirs=.*||" "$root/scripts/kafka/server.properties" > "$run_dir/server.properties"
    echo "log.dirs=$run_dir/kafka-logs" >> "$run_dir/server.properties"
    if [ ! -f "$run_dir/kafka-logs/meta.properties" ]; then
      kafka_java kafka.tools.StorageTool format -t "$(kafka_java kafka.tools.StorageTool random-uuid)" \
        -c "$run_dir/server.properties"
    fi
    nohup java -Xmx768m -Dlog4j.configuration="file:$root/scripts/kafka/log4j.properties" \
      -cp "$(cat "$run_dir/kafka.classpath")" kafka.Kafka "$run_dir/server.properties" \
      > "$run_dir/kafka.log" 2>&1 &
    echo $! > "$run_dir/kafka.pid"
    for _ in $(seq 1 60); do
      kafka_java kafka.admin.TopicCommand --bootstrap-server "$bootstrap" --list >/dev/null 2>&1 && break
      sleep 2
    done
  fi
  topics="$(prop netconf.topics | tr ',' ' ') tunnel_data_info_5m_7d"
  for t in $topics $(grep -E '^kafka\.topic\.' "$conf" | cut -d= -f2-); do
    kafka_java kafka.admin.TopicCommand --bootstrap-server "$bootstrap" --create --if-not-exists \
      --topic "$t" --partitions 1 --replication-factor 1 >/dev/null
  done
}

case "${1:-}" in
  start)
    install_packages
    start_postgres
    start_redis
    start_kafka
    echo "services up: PostgreSQL, Redis, Kafka on 127.0.0.1"
    ;;
  stop)
    if [ -f "$run_dir/kafka.pid" ]; then
      kill "$(cat "$run_dir/kafka.pid")" 2>/dev/null || true
      rm -f "$run_dir/kafka.pid"
    fi
    hp=$(prop redis.host-port)
    redis-cli -h "${hp%:*}" -p "${hp#*:}" -a "$(prop redis.password)" --no-auth-warning shutdown nosave 2>/dev/null || true
    v=$(pg_version)
    [ -z "$v" ] || pg_ctlcluster "$v" main stop 2>/dev/null || true
    echo "services stopped"
    ;;
  *)
    echo "usage: $0 start|stop [config file]" >&2
    exit 2
    ;;
esac

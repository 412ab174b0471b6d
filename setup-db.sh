#!/usr/bin/env bash
# Creates the role and the two databases on the local PostgreSQL (run as root or as a user that
# may "sudo -u postgres"): database 1 (the program's own, with the updater's version tables and
# the extension uuid-ossp; the updates create unaccent themselves) and database 2, the "SCP" database, from the stand-in schema in
# stubs/scp/. Names may be changed with DB1, DB2, DBUSER, DBPASS. Drops nothing that exists.
set -euo pipefail
cd "$(dirname "$0")"
DB1=${DB1:-tramitacao}; DB2=${DB2:-scp}; DBUSER=${DBUSER:-tramitacao}; DBPASS=${DBPASS:-tramitacao}
pg() { if [ "$(id -un)" = postgres ]; then psql -v ON_ERROR_STOP=1 -q "$@"; else su postgres -c "psql -v ON_ERROR_STOP=1 -q $(printf '%q ' "$@")"; fi; }
pg -d postgres -tc "SELECT 1 FROM pg_roles WHERE rolname = '$DBUSER'" | grep -q 1 \
  || pg -d postgres -c "CREATE ROLE $DBUSER LOGIN PASSWORD '$DBPASS' CREATEDB"
for db in "$DB1" "$DB2"; do
  pg -d postgres -tc "SELECT 1 FROM pg_database WHERE datname = '$db'" | grep -q 1 \
    || pg -d postgres -c "CREATE DATABASE $db OWNER $DBUSER ENCODING 'UTF8' TEMPLATE template0"
done
pg -d "$DB1" -c 'CREATE EXTENSION IF NOT EXISTS "uuid-ossp"'
PGPASSWORD=$DBPASS psql -v ON_ERROR_STOP=1 -q -h localhost -U "$DBUSER" -d "$DB1" -f src/main/resources/db/versao.sql
if [ -f stubs/scp/schema.sql ]; then
  pg -d "$DB2" -tc "SELECT 1 FROM information_schema.tables WHERE table_name = 'pessoa'" | grep -q 1 \
    || PGPASSWORD=$DBPASS psql -v ON_ERROR_STOP=1 -q -h localhost -U "$DBUSER" -d "$DB2" -f stubs/scp/schema.sql
fi
echo "databases $DB1 and $DB2 ready"

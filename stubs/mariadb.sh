#!/usr/bin/env bash
# Stand-in host setup: installs MariaDB from Debian's packages where it is missing, starts it and
# creates the database and user the stand-in DatabaseFacade connects with. Safe to run again.
set -eu
DB=${SSO_DB_NAME:-sso}; USER=${SSO_DB_USER:-sso}; PASS=${SSO_DB_PASSWORD:-sso}
if ! command -v mariadbd >/dev/null && ! [ -x /usr/sbin/mariadbd ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping --silent 2>/dev/null; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (service mariadb start || (mysqld_safe >/dev/null 2>&1 &)) </dev/null >/dev/null 2>&1 || true
  for _ in $(seq 60); do mariadb-admin ping --silent 2>/dev/null && break; sleep 1; done
fi
mariadb -u root <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS '$USER'@'localhost' IDENTIFIED BY '$PASS';
CREATE USER IF NOT EXISTS '$USER'@'127.0.0.1' IDENTIFIED BY '$PASS';
GRANT ALL ON \`$DB\`.* TO '$USER'@'localhost';
GRANT ALL ON \`$DB\`.* TO '$USER'@'127.0.0.1';
SQL
echo "mariadb: database $DB ready"

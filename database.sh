#!/bin/bash
# Installs MariaDB from Debian's packages when missing, starts it, and creates the user and, for
# each part, its database and its tests' database, each holding that part's table.
set -e
cd "$(dirname "$0")"
if [ ! -x /etc/init.d/mariadb ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE USER IF NOT EXISTS 'asvadia'@'localhost' IDENTIFIED BY 'asvadia';
    GRANT ALL ON \`asvadia%\`.* TO 'asvadia'@'localhost'"
for part in 001 002 003; do
    for db in asvadia$part asvadia${part}_test; do
        mariadb -e "CREATE DATABASE IF NOT EXISTS $db"
        mariadb $db < ${part}_asvadiaapi/src/main/resources/schema.sql
    done
done

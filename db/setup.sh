#!/bin/bash
# Installs Debian's MariaDB when it is missing, starts it, creates the weiboapidb database and
# its user, and loads db/schema.sql. Safe to run again: tables are kept, procedures replaced.
set -e
cd "$(dirname "$0")"
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start
mysql -u root <<'SQL'
CREATE DATABASE IF NOT EXISTS weiboapidb;
CREATE USER IF NOT EXISTS 'weiboapi'@'localhost' IDENTIFIED BY 'weiboapi';
CREATE USER IF NOT EXISTS 'weiboapi'@'127.0.0.1' IDENTIFIED BY 'weiboapi';
GRANT ALL ON weiboapidb.* TO 'weiboapi'@'localhost';
GRANT ALL ON weiboapidb.* TO 'weiboapi'@'127.0.0.1';
SQL
mysql -u root weiboapidb < schema.sql

#!/bin/sh
# Full physical backup of the MySQL server with xtrabackup.
# Settings: /opt/dba_script/Java/conf/xtrabackup_mysql_database.conf
# Log: /opt/dba_script/Java/log/xtrabackup_mysql_database.log (the check ab01 reads it)

. /opt/dba_script/Java/conf/xtrabackup_mysql_database.conf

LOG=/opt/dba_script/Java/log/xtrabackup_mysql_database.log
TARGET="$BACKUP_DIR/$(date +%Y%m%d%H%M)"

mkdir -p "$TARGET"
"$BACKUP_PROGRAM" --backup --user="$BACKUP_USER" --password="$BACKUP_PASSWORD" --target-dir="$TARGET" > "$LOG" 2>&1

# remove backups older than the days to keep
find "$BACKUP_DIR" -mindepth 1 -maxdepth 1 -type d -mtime +"$RETENTION_DAYS" -exec rm -rf {} +

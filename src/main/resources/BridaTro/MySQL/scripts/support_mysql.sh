#!/bin/sh
# Runs the monitoring agent jar that sits beside this script, e.g. for cron:
#   support_mysql.sh check
cd "$(dirname "$0")" || exit 1
exec java -jar "$(ls ./*.jar | head -n 1)" "$@"

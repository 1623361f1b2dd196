-- Repository of the MySQL monitoring agent: one table for each check, statistic and report.
CREATE DATABASE IF NOT EXISTS db_support;
USE db_support;

-- health checks
CREATE TABLE IF NOT EXISTS ae01 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, log_file VARCHAR(255), result VARCHAR(10), KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS an01 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, max_connections INT, connections INT, connect_perc INT, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS as02 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, status VARCHAR(255), remarks VARCHAR(255), KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS as04 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, mount_point VARCHAR(255),
  space_size_kb BIGINT, space_used_kb BIGINT, space_free_kb BIGINT, space_size_gb BIGINT, space_used_gb BIGINT, space_free_gb BIGINT, space_used_perc INT, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr02 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, status VARCHAR(64), KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr03 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, latency_second INT, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr04 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, status VARCHAR(64), KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr05 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, status VARCHAR(64), KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr06 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, status VARCHAR(64), KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr07 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, cluster_address VARCHAR(255), cluster_state_uuid VARCHAR(64), KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr08 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, cluster_size INT, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr09 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, cluster_address VARCHAR(255), conf_id VARCHAR(64), KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr10 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, role VARCHAR(64), KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr11 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, pause_ratio DOUBLE, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr12 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, seqno_distance BIGINT, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr13 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, send_queue DOUBLE, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr14 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, recv_queue DOUBLE, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS hr15 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, active_sessions INT, inactive_sessions INT, total_sessions INT, locked_sessions INT, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS pc01 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, cpu_usage_perc DOUBLE, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS pc02 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, load_average DOUBLE, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS pm01 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, mem_size_mb BIGINT, mem_used_mb BIGINT, mem_free_mb BIGINT, mem_used_perc INT, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS pm03 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, avg_pagein_sec FLOAT, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS pq04 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, user_id BIGINT, user_name VARCHAR(128), db_name VARCHAR(64),
  command VARCHAR(32), duration_sec INT, state VARCHAR(255), info LONGTEXT, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS pq05 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, user_id BIGINT, user_name VARCHAR(128), db_name VARCHAR(64),
  command VARCHAR(32), duration_sec INT, state VARCHAR(255), info LONGTEXT, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS rg01 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, os_ver_short VARCHAR(255), os_ver_full VARCHAR(255),
  db_ver_short VARCHAR(64), db_ver_full VARCHAR(255), UNIQUE KEY (host_name) );
CREATE TABLE IF NOT EXISTS sd01 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, audit_time DATETIME, server_host VARCHAR(64), user_name VARCHAR(128),
  client_host VARCHAR(255), connection_id BIGINT, query_id BIGINT, operation VARCHAR(32), db_name VARCHAR(64), object LONGTEXT, return_code INT, KEY (host_name, collect_time) );

-- statistics collected for the performance advisor
CREATE TABLE IF NOT EXISTS pi05 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, disk VARCHAR(64), avg_queue_size DOUBLE, avg_wait_time DOUBLE,
  service_time DOUBLE, utilization_perc DOUBLE, KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS pl00 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, variable_name VARCHAR(64) NOT NULL, variable_value VARCHAR(2048),
  stats_uptime BIGINT, KEY (host_name, collect_time, variable_name) );
CREATE TABLE IF NOT EXISTS pl01 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, run_queue INT, load_average_1 DECIMAL(10,2), load_average_5 DECIMAL(10,2),
  load_average_15 DECIMAL(10,2), KEY (host_name, collect_time) );
CREATE TABLE IF NOT EXISTS pl02 ( host_name VARCHAR(64) NOT NULL, collect_time DATETIME NOT NULL, active_sessions INT, inactive_sessions INT, locked_sessions INT,
  total_sessions INT, KEY (host_name, collect_time) );

-- performance advisor
CREATE TABLE IF NOT EXISTS pl00_diff ( host_name VARCHAR(64) NOT NULL, batch_no VARCHAR(12) NOT NULL, start_time DATETIME, end_time DATETIME,
  variable_name VARCHAR(64) NOT NULL, diff_value DOUBLE, PRIMARY KEY (host_name, batch_no, variable_name) );
CREATE TABLE IF NOT EXISTS adv_report ( host_name VARCHAR(64) NOT NULL, batch_no VARCHAR(12) NOT NULL, section INT, category_1 VARCHAR(64), category_2 VARCHAR(64),
  item VARCHAR(255), advice TEXT, remark TEXT, change_type VARCHAR(32), old_config VARCHAR(255), new_config VARCHAR(255), KEY (host_name, batch_no) );
CREATE TABLE IF NOT EXISTS adv_report_hist ( host_name VARCHAR(64) NOT NULL, batch_no VARCHAR(12) NOT NULL, section INT, category_1 VARCHAR(64), category_2 VARCHAR(64),
  item VARCHAR(255), advice TEXT, remark TEXT, change_type VARCHAR(32), old_config VARCHAR(255), new_config VARCHAR(255), KEY (host_name, batch_no) );

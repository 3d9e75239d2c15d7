-- Stand-in for the objects that the rest of the management server keeps in the metadb: host
-- 127.0.0.1 with a stored credential, cluster `demo` (one server, MySQL-mode tenants `sys` and `t1`,
-- Oracle-mode tenant `t2`) and proxy cluster `demo-proxy` linked to it. The SSH port of the
-- credential is MariaDB's, any listening port will do. Safe to run again. Run after the first
-- start: mariadb ocp_metadb < stubs/demo-objects.sql
INSERT IGNORE INTO compute_host (id, name, inner_ip_address, architecture) VALUES (1, 'demo-host', '127.0.0.1', 'x86_64');
INSERT IGNORE INTO credential (id, target_type, target_id, user_name, password, ssh_port) VALUES (1, 'HOST', 1, 'root', NULL, 3306);
INSERT IGNORE INTO ob_cluster (id, name, ob_cluster_id, ob_version, status, type) VALUES (1, 'demo', 1, '4.2.1.0', 'RUNNING', 'PRIMARY');
INSERT IGNORE INTO ob_server (id, cluster_id, host_id, ip, port, sql_port) VALUES (1, 1, 1, '127.0.0.1', 2882, 3306);
INSERT IGNORE INTO ob_tenant (id, cluster_id, name, ob_tenant_id, mode, role, status) VALUES
    (1, 1, 'sys', 1, 'MYSQL', 'PRIMARY', 'NORMAL'),
    (2, 1, 't1', 1002, 'MYSQL', 'PRIMARY', 'NORMAL'),
    (3, 1, 't2', 1004, 'ORACLE', 'PRIMARY', 'NORMAL');
INSERT IGNORE INTO obproxy_cluster (id, name, work_mode) VALUES (1, 'demo-proxy', 'SINGLE');
INSERT IGNORE INTO obproxy_server (id, cluster_id, host_id, ip, sql_port, version) VALUES (1, 1, 1, '127.0.0.1', 2883, '4.3.0');
INSERT IGNORE INTO ob_link (id, obproxy_cluster_id, ob_cluster_id, ob_cluster_name) VALUES (1, 1, 1, 'demo');

-- Stand-in for the database cluster `demo` (server 127.0.0.1, SQL port 3306) and its tenants `sys`,
-- `t1` and the Oracle-mode `t2`: the local MariaDB plays them all. Creates database `oceanbase`
-- with function ob_version(), and the tenant login users that ConnectPropertiesBuilder names
-- (user@tenant#cluster, no password).
-- Safe to run again. Run as the MariaDB root: mariadb < stubs/ob-standin.sql
CREATE DATABASE IF NOT EXISTS oceanbase;
CREATE OR REPLACE FUNCTION oceanbase.ob_version() RETURNS VARCHAR(32) DETERMINISTIC RETURN '4.2.1.0';

CREATE USER IF NOT EXISTS 'root@sys#demo'@'localhost', 'root@sys#demo'@'127.0.0.1',
    'root@t1#demo'@'localhost', 'root@t1#demo'@'127.0.0.1',
    'SYS@t2#demo'@'localhost', 'SYS@t2#demo'@'127.0.0.1';
GRANT SELECT ON oceanbase.* TO 'root@sys#demo'@'localhost', 'root@sys#demo'@'127.0.0.1',
    'root@t1#demo'@'localhost', 'root@t1#demo'@'127.0.0.1',
    'SYS@t2#demo'@'localhost', 'SYS@t2#demo'@'127.0.0.1';
GRANT EXECUTE ON FUNCTION oceanbase.ob_version TO 'root@sys#demo'@'localhost', 'root@sys#demo'@'127.0.0.1',
    'root@t1#demo'@'localhost', 'root@t1#demo'@'127.0.0.1',
    'SYS@t2#demo'@'localhost', 'SYS@t2#demo'@'127.0.0.1';

-- Built-in inspection catalogue: one tag, and one script and item per object and target type.
-- Runs at every start after Hibernate has made the tables; fixed ids keep it from adding rows twice.

INSERT INTO inspection_tag (id, name, description, config_type) VALUES
    (1, 'Basic inspection', 'Built-in checks of hosts, clusters, tenants and proxies', 'SYSTEM')
ON DUPLICATE KEY UPDATE name = VALUES(name), description = VALUES(description), config_type = VALUES(config_type);

INSERT INTO inspection_script (id, name, language, description, content) VALUES
(1, 'host_clock_ssh', 'JAVASCRIPT', 'Clock offset and SSH round trip of a host',
'var clockDiff = Math.abs(host.clockDiff());
report.write(null, "clock_diff", String(clockDiff) + "ms");
var rtt = host.sshRtt(args.timeout);
report.write(null, "ssh_rtt", String(rtt) + "ms");'),
(2, 'ob_session_count', 'JAVASCRIPT', 'Sessions of a cluster',
'var rows = ob.query("select count(*) as sessions from information_schema.processlist");
report.write(null, "session_count", String(rows[0].sessions));'),
(3, 'tenant_session_count', 'JAVASCRIPT', 'Current and peak active sessions of a tenant',
'var rows = tenant.query("select count(*) as sessions from information_schema.processlist");
report.write(null, "session_count", String(rows[0].sessions));
var series = tenant.query("ob_tenant_active_session", {}, [], 60, 0, Date.now());
var peak = 0;
for (var i = 0; i < series.size(); i++) {
    for (var j = 0; j < series[i].data.size(); j++) {
        peak = Math.max(peak, series[i].data[j].value);
    }
}
report.write(null, "peak_active_session", String(peak), "highest sum over the servers of the tenant");'),
(4, 'oracle_tenant_active_session', 'JAVASCRIPT', 'Peak active sessions of a tenant',
'var series = tenant.query("ob_tenant_active_session", {}, [], 60, 0, Date.now());
var peak = 0;
for (var i = 0; i < series.size(); i++) {
    for (var j = 0; j < series[i].data.size(); j++) {
        peak = Math.max(peak, series[i].data[j].value);
    }
}
report.write(null, "peak_active_session", String(peak));'),
(5, 'obproxy_host_disk_usage', 'JAVASCRIPT', 'Root disk usage of the host of a proxy',
'var disks = obproxy.getHost().getAgent().api("/api/v1/host/disk_usage", {paths: ["/"]});
for (var i = 0; i < disks.size(); i++) {
    var disk = disks[i];
    report.write(disk.path, "disk_used_percent", String(disk.usedPercent),
        disk.usedBytes + " of " + disk.totalBytes + " bytes used");
}'),
(6, 'obproxy_version_consistency', 'JAVASCRIPT', 'Versions of the proxies of a proxy cluster',
'var proxies = cluster.getProxies();
var versions = {};
for (var i = 0; i < proxies.size(); i++) {
    versions[String(proxies[i].getVersion())] = true;
}
var list = Object.keys(versions);
report.write(null, "version_count", String(list.length), list.join(", "));')
ON DUPLICATE KEY UPDATE name = VALUES(name), language = VALUES(language), description = VALUES(description),
    content = VALUES(content);

INSERT INTO inspection_script_parameter (id, script_id, name, type, description, sample, required, default_value,
    validation) VALUES
    (1, 1, 'timeout', 'NUMBER', 'Timeout of the SSH round trip in milliseconds', '10000', 0, '10000', '(0,]')
ON DUPLICATE KEY UPDATE script_id = VALUES(script_id), name = VALUES(name), type = VALUES(type),
    description = VALUES(description), sample = VALUES(sample), required = VALUES(required),
    default_value = VALUES(default_value), validation = VALUES(validation);

INSERT INTO inspection_item (id, script_id, identifier, name, description, object_type, target_type, rules, unit,
    state, config_type, is_abandon) VALUES
(1, 1, 'host_clock_ssh', 'Host clock offset and SSH latency',
    'Clock offset to this server and SSH round trip of the host (timeout ${timeout} ms)', 'HOST', 'HOST',
    '[{"level": "HIGH", "expression": "> 500ms"}, {"level": "MEDIUM", "expression": "> 100ms"}]', 'time',
    'ACTIVE', 'SYSTEM', 0),
(2, 2, 'ob_session_count', 'Cluster sessions', 'Number of sessions of the cluster', 'OB_CLUSTER', 'OB_CLUSTER',
    '[{"level": "HIGH", "expression": "> 10000"}, {"level": "MEDIUM", "expression": "> 5000"}]', NULL,
    'ACTIVE', 'SYSTEM', 0),
(3, 3, 'tenant_session_count', 'Tenant sessions', 'Current sessions and peak active sessions of the tenant',
    'OB_TENANT', 'MYSQL_TENANT',
    '[{"level": "HIGH", "expression": "> 1000"}, {"level": "MEDIUM", "expression": "> 500"}]', NULL,
    'ACTIVE', 'SYSTEM', 0),
(4, 4, 'oracle_tenant_active_session', 'Tenant active sessions', 'Peak active sessions of the tenant',
    'OB_TENANT', 'ORACLE_TENANT',
    '[{"level": "HIGH", "expression": "> 1000"}, {"level": "MEDIUM", "expression": "> 500"}]', NULL,
    'ACTIVE', 'SYSTEM', 0),
(5, 5, 'obproxy_host_disk_usage', 'Proxy host disk usage', 'Used percent of the root disk of each proxy host',
    'OB_PROXY', 'OB_PROXY',
    '[{"level": "HIGH", "expression": "> 90"}, {"level": "MEDIUM", "expression": "> 80"}]', NULL,
    'ACTIVE', 'SYSTEM', 0),
(6, 6, 'obproxy_version_consistency', 'Proxy versions', 'Number of different versions in the proxy cluster',
    'OB_PROXY', 'OB_PROXY_CLUSTER', '[{"level": "MEDIUM", "expression": "> 1"}]', NULL,
    'ACTIVE', 'SYSTEM', 0)
ON DUPLICATE KEY UPDATE script_id = VALUES(script_id), identifier = VALUES(identifier), name = VALUES(name),
    description = VALUES(description), object_type = VALUES(object_type), target_type = VALUES(target_type),
    rules = VALUES(rules), unit = VALUES(unit), state = VALUES(state), config_type = VALUES(config_type),
    is_abandon = VALUES(is_abandon);

INSERT INTO inspection_item_argument (id, item_id, param_id, value) VALUES (1, 1, 1, '5000')
ON DUPLICATE KEY UPDATE item_id = VALUES(item_id), param_id = VALUES(param_id), value = VALUES(value);

INSERT INTO inspection_item_tag (item_id, tag_id) VALUES (1, 1), (2, 1), (3, 1), (4, 1), (5, 1), (6, 1)
ON DUPLICATE KEY UPDATE tag_id = VALUES(tag_id);

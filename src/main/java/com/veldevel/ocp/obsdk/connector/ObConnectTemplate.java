/*
 * Builds a MariaDB JDBC URL from ConnectProperties and keeps one JdbcTemplate over a
 * DriverManagerDataSource. Both query methods run through that same template.
 */
package com.veldevel.ocp.obsdk.connector;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Runs SQL on a tenant over JDBC, opening a connection for each call.
 */
public class ObConnectTemplate {

    private final JdbcTemplate jdbcTemplate;

    public ObConnectTemplate(ConnectProperties properties) {
        String url = "jdbc:mariadb://" + properties.getAddress() + ":" + properties.getPort() + "/"
            + (properties.getDatabase() == null ? "" : properties.getDatabase());
        this.jdbcTemplate = new JdbcTemplate(
            new DriverManagerDataSource(url, properties.getUser(), properties.getPassword()));
    }

    public <T> List<T> query(String sql, RowMapper<T> rowMapper) {
        return jdbcTemplate.query(sql, rowMapper);
    }

    public String getCurrentObVersion() {
        // queryForObject throws unless the query returns exactly one row.
        return jdbcTemplate.queryForObject("SELECT ob_version()", String.class);
    }
}

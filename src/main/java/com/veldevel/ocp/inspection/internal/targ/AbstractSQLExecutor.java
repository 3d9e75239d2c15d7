/*
 * Adds SQL access to an inspection target. The first query initializes the target, which builds a
 * connection template for connectTenant using the subclass root user and the oceanbase database,
 * then reads the server version. Each result row becomes a map from column name to value.
 */
package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.obsdk.connector.ConnectProperties;
import com.veldevel.ocp.obsdk.connector.ObConnectTemplate;
import com.veldevel.ocp.service.ob.obsdk.factory.ConnectPropertiesBuilder;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class AbstractSQLExecutor extends AbstractInspectionTarget implements SQLExecutor {

  protected ObConnectTemplate connectTemplate;
  protected String version;
  /**
   * Must be set by the subclass before the first query, because the connection is built from it.
   */
  protected ObTenantEntity connectTenant;

  @Override
  protected void doInit() {
    buildConnectTemplate();
  }

  protected abstract String getDBRootUser();

  @Override
  public List<Map<String, Object>> query(String sql) {
    init();
    return this.connectTemplate.query(sql, this::rowMap);
  }

  protected void buildConnectTemplate() {
    ConnectPropertiesBuilder connectPropertiesBuilder = BeanUtils.getBean(ConnectPropertiesBuilder.class);
    ConnectProperties
        connectProperties = connectPropertiesBuilder.buildConnectProperties(connectTenant, getDBRootUser(), null);
    connectProperties = connectProperties.withDatabase("oceanbase");
    this.connectTemplate = new ObConnectTemplate(connectProperties);
    version = connectTemplate.getCurrentObVersion();
  }

  /**
   * Null until the first initialization has built the connection.
   */
  public String getVersion() {
    return version;
  }

  protected Map<String, Object> rowMap(ResultSet rs, int rowNum) throws SQLException {
    Map<String, Object> map = new HashMap<>();
    ResultSetMetaData rsMetaData = rs.getMetaData();
    // JDBC columns are 1-based. If two columns share a name, the later one overwrites the earlier
    // one in the map.
    for (int i = 1; i <= rsMetaData.getColumnCount(); i++) {
      String colName = rsMetaData.getColumnName(i);
      map.put(colName, rs.getObject(i));
    }
    return map;
  }
}

/*
 * MySQL-mode tenant target that supplies "root" as its database root user. When the tenant has a
 * primary tenant, it builds that primary as its upstream, recursing through the whole chain of
 * primaries.
 */
package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;

public class MysqlTenant extends Tenant {

  public MysqlTenant(ObTenantEntity tenantEntity) {
    super(tenantEntity);
    if (tenantEntity.getPrimaryTenant() != null) {
      this.cascadeUpstream = new MysqlTenant(tenantEntity.getPrimaryTenant());
    }

  }

  /**
   * Builds the same upstream chain, but from tenant info instead of a tenant entity.
   */
  public MysqlTenant(OBTenantInfo obTenantInfo) {
    super(obTenantInfo);
    if (obTenantInfo.getPrimaryTenantInfo() != null) {
      this.cascadeUpstream = new MysqlTenant(obTenantInfo.getPrimaryTenantInfo());
    }
  }

  @Override
  public InspectionTargetType getTargetType() {
    return InspectionTargetType.MYSQL_TENANT;
  }

  @Override
  protected String getDBRootUser() {
    return "root";
  }
}

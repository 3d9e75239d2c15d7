package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.inspection.enums.InspectionTargetType;

/**
 * An Oracle-mode tenant. Its SQL connections use the SYS user.
 */
public class OracleTenant extends Tenant {

  /**
   * A primary tenant becomes cascadeUpstream, built the same way.
   */
  public OracleTenant(OBTenantInfo obTenantInfo) {
    super(obTenantInfo);
    if (obTenantInfo.getPrimaryTenantInfo() != null) {
      this.cascadeUpstream = new OracleTenant(obTenantInfo.getPrimaryTenantInfo());
    }
  }

  @Override
  public InspectionTargetType getTargetType() {
    return InspectionTargetType.ORACLE_TENANT;
  }

  @Override
  protected String getDBRootUser() {
    return "SYS";
  }
}

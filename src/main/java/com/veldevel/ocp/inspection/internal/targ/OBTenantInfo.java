package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;

import lombok.Builder;
import lombok.Getter;

/**
 * A tenant with the info of its primary tenant, if any. isRemote marks a tenant managed by another
 * management cluster, reached through McConnectPropertiesBuilder.
 */
@Getter
@Builder
public class OBTenantInfo {
  private ObTenantEntity currentOBTenant;
  private OBTenantInfo primaryTenantInfo;
  private boolean isRemote;
}

package com.veldevel.ocp.core.mc.operation.model;

import lombok.Value;

/**
 * A tenant across the multi-cluster group: management cluster id and tenant id there.
 */
@Value
public class McTenantKey {
    Long ocpClusterId;
    Long tenantId;

    public static McTenantKey keyOf(McObTenant tenant) {
        return new McTenantKey(tenant.getOcpClusterId(), tenant.getTenantId());
    }

    public static McTenantKey primaryKeyOf(McObTenant tenant) {
        return new McTenantKey(tenant.getPrimaryOcpClusterId(), tenant.getPrimaryTenantId());
    }
}

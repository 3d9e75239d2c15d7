/*
 * Flat tenant view built by TenantService.toTenant. clusterId and obClusterId come from different
 * getters of the cluster entity, getId and getObClusterId, and cannot be used in place of each
 * other.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A tenant with the facts of its cluster (version, ids, name and type).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Tenant {
    private Long id;
    private String name;
    private TenantStatus status;
    private TenantMode mode;
    private TenantRole role;
    /**
     * Copied from the cluster, so every tenant of one cluster has the same obVersion.
     */
    private String obVersion;
    private Long clusterId;
    private String clusterName;
    private Long obClusterId;
    private ObClusterType clusterType;
}

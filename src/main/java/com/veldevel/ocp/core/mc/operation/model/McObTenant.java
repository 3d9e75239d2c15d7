package com.veldevel.ocp.core.mc.operation.model;

import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A tenant registered in the multi-cluster group: the management cluster that manages it, the
 * tenant's id (ObTenantEntity id) in that cluster's metadb, its role, and for a standby the same
 * two ids of its primary.
 */
@Entity
@Table(name = "mc_ob_tenant")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class McObTenant {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long ocpClusterId;
    private Long tenantId;
    @Enumerated(EnumType.STRING)
    private TenantRole role;
    private Long primaryOcpClusterId;
    private Long primaryTenantId;
}

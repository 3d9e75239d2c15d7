/*
 * Maps ob_tenant with its cluster and primary tenant fetched eagerly, so both are already loaded
 * when a tenant is returned. Enums are stored by name.
 */
package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A tenant of a cluster. clusterId is the stored column; obCluster is loaded from it. A standby
 * tenant may point at its primary tenant.
 */
@Entity
@Table(name = "ob_tenant")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ObTenantEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private Long obTenantId;
    /**
     * The only writable mapping of cluster_id. obCluster shares the column read-only, so change
     * this field to move a tenant to another cluster.
     */
    @Column(name = "cluster_id")
    private Long clusterId;
    @Enumerated(EnumType.STRING)
    private TenantMode mode;
    @Enumerated(EnumType.STRING)
    private TenantStatus status;
    @Enumerated(EnumType.STRING)
    private TenantRole role;
    @Enumerated(EnumType.STRING)
    private LogTransportMode logTransportMode;
    /**
     * A read-only view of cluster_id. After clusterId is set on a managed entity, this field keeps
     * the old cluster until the entity is reloaded.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "cluster_id", insertable = false, updatable = false)
    private ObClusterEntity obCluster;
    /**
     * Owns primary_tenant_id and is loaded eagerly, so loading a standby also loads its primary
     * and, in turn, that tenant's cluster with all of its servers and tenants.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "primary_tenant_id")
    private ObTenantEntity primaryTenant;
}

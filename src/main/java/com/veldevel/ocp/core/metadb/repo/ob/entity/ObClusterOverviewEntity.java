/*
 * Maps the same ob_cluster table as ObClusterEntity but has no collections, so loading it runs a
 * single query. @Immutable makes Hibernate skip updates to it.
 */
package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.Immutable;

/**
 * Read-only view of the cluster table without its servers and tenants.
 */
@Entity
@Immutable
@Table(name = "ob_cluster")
@Data
public class ObClusterOverviewEntity implements ObClusterOverview {
    /**
     * The id is never generated here, since rows are only read through this class.
     */
    @Id
    private Long id;
    private String name;
    private Long obClusterId;
    private String obVersion;
    @Enumerated(EnumType.STRING)
    private ObClusterType type;
    @Enumerated(EnumType.STRING)
    private ObClusterStatus status;
}

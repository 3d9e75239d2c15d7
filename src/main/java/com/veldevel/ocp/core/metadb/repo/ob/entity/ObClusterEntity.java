/*
 * Maps ob_cluster with its server and tenant lists both fetched eagerly. Each list is sorted by id
 * and filled by one extra SUBSELECT query that covers all clusters loaded together.
 */
package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A database cluster. Servers and tenants are loaded with it, since targets are built outside
 * transactions.
 */
@Entity
@Table(name = "ob_cluster")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ObClusterEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private Long obClusterId;
    private String obVersion;
    @Enumerated(EnumType.STRING)
    private ObClusterType type;
    @Enumerated(EnumType.STRING)
    private ObClusterStatus status;
    @Builder.Default
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "cluster_id", insertable = false, updatable = false)
    @Fetch(FetchMode.SUBSELECT)
    @OrderBy("id")
    private List<ObServerEntity> servers = new ArrayList<>();
    /**
     * Inverse side of ObTenantEntity.obCluster, so membership follows the tenants' cluster_id
     * column. It is left out of JSON, toString and equals because each tenant points back here,
     * and including it would recurse.
     */
    @Builder.Default
    @OneToMany(mappedBy = "obCluster", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @OrderBy("id")
    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private List<ObTenantEntity> tenants = new ArrayList<>();
}

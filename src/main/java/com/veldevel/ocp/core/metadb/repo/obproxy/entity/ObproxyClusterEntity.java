/*
 * Maps obproxy_cluster with its server and link lists. Each list is fetched eagerly by one
 * SUBSELECT query and sorted by id.
 */
package com.veldevel.ocp.core.metadb.repo.obproxy.entity;

import jakarta.persistence.Entity;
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
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * A proxy cluster. Servers and links are loaded with it, since targets are built outside
 * transactions.
 */
@Entity
@Table(name = "obproxy_cluster")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ObproxyClusterEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String workMode;
    /**
     * Inverse side of ObproxyServerEntity.cluster, which owns cluster_id, so adding a server to
     * this list alone does not persist the link.
     */
    @Builder.Default
    @OneToMany(mappedBy = "cluster", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @OrderBy("id")
    private List<ObproxyServerEntity> servers = new ArrayList<>();
    @Builder.Default
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "obproxy_cluster_id", insertable = false, updatable = false)
    @Fetch(FetchMode.SUBSELECT)
    @OrderBy("id")
    private List<ObLinkEntity> obLinks = new ArrayList<>();
}

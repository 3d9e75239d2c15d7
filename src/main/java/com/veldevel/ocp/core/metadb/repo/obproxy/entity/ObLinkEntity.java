package com.veldevel.ocp.core.metadb.repo.obproxy.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Links a proxy cluster to a database cluster by the cluster's name and, when known, its
 * obClusterId.
 */
@Entity
@Table(name = "ob_link")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ObLinkEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Column(name = "obproxy_cluster_id")
    private Long obproxyClusterId;
    private Long obClusterId;
    private String obClusterName;
}

/*
 * A row of obproxy_server that owns its cluster reference through the cluster_id column.
 */
package com.veldevel.ocp.core.metadb.repo.obproxy.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "obproxy_server")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ObproxyServerEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String ip;
    private Integer sqlPort;
    private Long hostId;
    private String version;
    @ManyToOne
    @JoinColumn(name = "cluster_id")
    @JsonIgnore
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private ObproxyClusterEntity cluster;
}

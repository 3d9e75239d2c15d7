/*
 * A row of ob_server. clusterId is the column that ObClusterEntity.servers joins on, so setting it
 * is what places a server in a cluster.
 */
package com.veldevel.ocp.core.metadb.repo.ob.entity;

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

@Entity
@Table(name = "ob_server")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ObServerEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String ip;
    private Integer sqlPort;
    private Integer port;
    /**
     * A plain host id column with no mapped association.
     */
    private Long hostId;
    @Column(name = "cluster_id")
    private Long clusterId;
}

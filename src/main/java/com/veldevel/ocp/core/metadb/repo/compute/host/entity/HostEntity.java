/*
 * A row of compute_host whose id the database generates on insert (IDENTITY).
 */
package com.veldevel.ocp.core.metadb.repo.compute.host.entity;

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
@Table(name = "compute_host")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HostEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    /**
     * ExecutorPropertiesBuilder uses this as the address for both agent and SSH connections.
     */
    private String innerIpAddress;
    private String architecture;
}

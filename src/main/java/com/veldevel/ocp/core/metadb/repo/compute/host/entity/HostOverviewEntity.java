package com.veldevel.ocp.core.metadb.repo.compute.host.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.Immutable;

/**
 * Read-only view of the host table with the columns host listings show.
 */
@Entity
@Immutable
@Table(name = "compute_host")
@Data
public class HostOverviewEntity {
    @Id
    private Long id;
    private String name;
    private String innerIpAddress;
    private String architecture;
}

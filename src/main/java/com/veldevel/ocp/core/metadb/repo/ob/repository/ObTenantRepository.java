package com.veldevel.ocp.core.metadb.repo.ob.repository;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ObTenantRepository extends JpaRepository<ObTenantEntity, Long> {

    /**
     * Derived query that joins through obCluster, matching a tenant by its cluster's name and its
     * own name. Several matches throw an exception.
     */
    Optional<ObTenantEntity> findByObClusterNameAndName(String clusterName, String name);
}

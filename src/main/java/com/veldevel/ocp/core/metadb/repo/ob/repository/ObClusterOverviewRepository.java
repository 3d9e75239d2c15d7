/*
 * Spring Data access to the read-only cluster view, which loads no servers or tenants.
 */
package com.veldevel.ocp.core.metadb.repo.ob.repository;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverviewEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ObClusterOverviewRepository extends JpaRepository<ObClusterOverviewEntity, Long> {
}

/*
 * Derived queries on clusters, built from the method names.
 */
package com.veldevel.ocp.core.metadb.repo.ob.repository;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverview;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ObClusterRepository extends JpaRepository<ObClusterEntity, Long> {

    /**
     * Empty when no cluster has both this obClusterId and this name. More than one match throws
     * IncorrectResultSizeDataAccessException.
     */
    Optional<ObClusterEntity> findByObClusterIdAndName(Long obClusterId, String name);

    List<ObClusterEntity> findByName(String name);

    /**
     * Returns the projection, so only id, name and obClusterId are selected.
     */
    List<ObClusterOverview> findByIdIn(Collection<Long> ids);
}

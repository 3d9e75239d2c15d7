/*
 * Finds the proxy clusters linked to given database clusters.
 */
package com.veldevel.ocp.core.metadb.repo.obproxy.repository;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObLinkEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ObLinkRepository extends JpaRepository<ObLinkEntity, Long> {

    /**
     * Matches by cluster name only and ignores obClusterId. distinct keeps a single id for a proxy
     * cluster that is linked to several of the names.
     */
    @Query("select distinct l.obproxyClusterId from ObLinkEntity l where l.obClusterName in :names")
    List<Long> findObproxyClusterIdByObClusterNameIn(@Param("names") List<String> names);
}

/*
 * Looks up the id, name and obClusterId projection of clusters for a set of metadb cluster ids.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverview;
import com.veldevel.ocp.core.metadb.repo.ob.repository.ObClusterRepository;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ObClusterOperationManager {
    @Autowired
    private ObClusterRepository obClusterRepository;

    /**
     * Ids with no row are skipped, so the result may be shorter than the set, and its order is not
     * specified.
     */
    public List<ObClusterOverview> getObClusterOverviewInClusterIds(Set<Long> clusterIds) {
        return obClusterRepository.findByIdIn(clusterIds);
    }
}

/*
 * Lists proxy clusters together with the versions their servers run, and fetches one cluster
 * entity by id, failing with a not-found error when it is absent.
 */
package com.veldevel.ocp.obproxyops;

import com.veldevel.ocp.core.exception.NotFoundException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyServerEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.repository.ObproxyClusterRepository;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.stereotype.Service;

@Service
public class ObproxyService {

    @Autowired
    private ObproxyClusterRepository obproxyClusterRepository;

    /**
     * All proxy clusters in one page. A cluster's versions are the distinct versions of its servers,
     * in server order.
     */
    public Page<ObproxyCluster> listObproxyClusters() {
        // Wraps every cluster in a single page, so the page total equals the list size. Example:
        // servers at versions 1.0, 1.1 and 1.0 give the versions [1.0, 1.1].
        return new PageImpl<>(obproxyClusterRepository.findAll().stream()
            .map(c -> ObproxyCluster.builder()
                .id(c.getId())
                .name(c.getName())
                .versions(c.getServers().stream().map(ObproxyServerEntity::getVersion).distinct()
                    .map(ObproxyCluster.VersionInfo::new).collect(Collectors.toList()))
                .build())
            .collect(Collectors.toList()));
    }

    /**
     * Throws NotFoundException, naming the resource type and the id, instead of returning null, so
     * callers always receive an entity.
     */
    public ObproxyClusterEntity nullSafeGetCluster(Long id) {
        return obproxyClusterRepository.findById(id)
            .orElseThrow(() -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND, "ObproxyCluster", id));
    }
}

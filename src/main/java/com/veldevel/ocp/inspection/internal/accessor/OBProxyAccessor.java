/*
 * Exposes OBProxy clusters as inspection objects through ObproxyService. get checks "OBPROXY:READ"
 * before loading one cluster. list and getAccessibleObjIds use the service's cluster page as it
 * is, with no permission filter here. Two convert overloads map the list model and the entity,
 * each taking one version or "0".
 */
package com.veldevel.ocp.inspection.internal.accessor;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.core.security.util.ResourceFilterHelper;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.obproxyops.ObproxyService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

@Component("inspection_ob_proxy")
public class OBProxyAccessor implements ObjectAccessor {

    @Autowired
    private ObproxyService obproxyService;
    @Autowired
    private ResourceFilterHelper resourceFilterHelper;

    @Override
    public List<InspectionObj> list() {
        // Maps every cluster on the page the service returns; no resource filter is applied in
        // this method.
        Page<ObproxyCluster> clusters = obproxyService.listObproxyClusters();
        return clusters.stream().map(this::convert).collect(Collectors.toList());
    }

    @Override
    public Optional<InspectionObj> get(Long id) {
        boolean obproxyAccessible = isInspectionObjAccessible(id);
        if (!obproxyAccessible) {
            return Optional.empty();
        }
        ObproxyClusterEntity obproxyCluster = obproxyService.nullSafeGetCluster(id);
        // Optional.of needs a non-null cluster, so for an accessible id this never returns empty.
        return Optional.of(convert(obproxyCluster));
    }

    @Override
    public boolean isInspectionObjAccessible(Long id) {
        return resourceFilterHelper.isResourceAccessible("OBPROXY:READ", id);
    }

    @Override
    public List<Long> getAccessibleObjIds() {
        // Ids come from the same page as list, again with no permission filter.
        Page<ObproxyCluster> obproxyClusters = obproxyService.listObproxyClusters();
        return obproxyClusters.stream()
            .map(ObproxyCluster::getId)
            .collect(Collectors.toList());
    }

    @Override
    public InspectionObjectType getObjectType() {
        return InspectionObjectType.OB_PROXY;
    }

    /**
     * Takes the version of the first entry in the versions list, or "0" when it is empty; no info
     * map is set.
     */
    private InspectionObj convert(ObproxyCluster cluster) {
        return InspectionObj.builder()
            .id(cluster.getId())
            .name(cluster.getName())
            .version(cluster.getVersions().size() > 0 ?
                cluster.getVersions().get(0).getVersion() : "0")
            .objectType(InspectionObjectType.OB_PROXY)
            .build();
    }

    /**
     * Takes the version of the first server the stream yields, or "0" when there are no servers.
     */
    private InspectionObj convert(ObproxyClusterEntity cluster) {
        return InspectionObj.builder()
            .id(cluster.getId())
            .name(cluster.getName())
            .version(cluster.getServers().size() > 0 ?
                cluster.getServers().stream().findFirst().get().getVersion() : "0")
            .objectType(InspectionObjectType.OB_PROXY)
            .build();
    }
}

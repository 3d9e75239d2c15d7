/*
 * Exposes OB clusters as inspection objects under the "CLUSTER:READ" permission. list and
 * getAccessibleObjIds both drop MOVED_OUT clusters before the permission filter, so they cover the
 * same clusters. get checks access and then loads by id without a status filter. buildClusterInfo
 * is static and also builds the parent cluster info for tenants.
 */
package com.veldevel.ocp.inspection.internal.accessor;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverviewEntity;
import com.veldevel.ocp.core.metadb.repo.ob.repository.ObClusterOverviewRepository;
import com.veldevel.ocp.core.security.util.ResourceFilterHelper;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("inspection_ob_cluster")
public class OBClusterAccessor implements ObjectAccessor {

    @Autowired
    private ObClusterOverviewRepository obClusterOverviewRepository;
    @Autowired
    private ResourceFilterHelper resourceFilterHelper;

    @Override
    public List<InspectionObj> list() {
        // Moved-out clusters are removed first, then the rest are cut down to those the user may
        // read.
        List<ObClusterOverviewEntity> clusters = obClusterOverviewRepository.findAll()
            .stream()
            .filter(cluster -> !ObClusterStatus.MOVED_OUT.equals(cluster.getStatus()))
            .collect(Collectors.toList());
        clusters = resourceFilterHelper
            .getAccessibleResources("CLUSTER:READ", clusters, ObClusterOverviewEntity::getId);
        return clusters.stream().map(this::convert).collect(Collectors.toList());
    }

    @Override
    public Optional<InspectionObj> get(Long id) {
        boolean clusterAccessible = isInspectionObjAccessible(id);
        if (!clusterAccessible) {
            return Optional.empty();
        }
        // Unlike list, this lookup applies no MOVED_OUT filter, so a cluster is returned by id
        // whatever its status.
        Optional<ObClusterOverviewEntity> clusterOpt = obClusterOverviewRepository.findById(id);
        if (!clusterOpt.isPresent()) {
            return Optional.empty();
        }
        return clusterOpt.map(this::convert);
    }

    @Override
    public InspectionObjectType getObjectType() {
        return InspectionObjectType.OB_CLUSTER;
    }

    @Override
    public boolean isInspectionObjAccessible(Long id) {
        return resourceFilterHelper.isResourceAccessible("CLUSTER:READ", id);
    }

    @Override
    public List<Long> getAccessibleObjIds() {
        // Applies the same MOVED_OUT filter as list so the ids match the listed clusters.
        List<Long> clusterIds = obClusterOverviewRepository.findAll()
            .stream()
            .filter(cluster -> !ObClusterStatus.MOVED_OUT.equals(cluster.getStatus()))
            .map(ObClusterOverviewEntity::getId)
            .collect(Collectors.toList());
        return resourceFilterHelper.getAccessibleResources("CLUSTER:READ", clusterIds, id -> id);
    }

    /**
     * The "type" key is left out when clusterType is null; obClusterId must not be null, since
     * toString is called on it.
     */
    public static Map<String, String> buildClusterInfo(Long obClusterId, String clusterType) {
        Map<String, String> map = new HashMap<>();
        if (clusterType != null) {
            map.put("type", clusterType);
        }
        map.put("obClusterId", obClusterId.toString());
        return map;
    }

    private InspectionObj convert(ObClusterOverviewEntity cluster) {
        // When versionAfter reports the version as after "4.2.0" the type is left as null, so
        // buildClusterInfo omits it; otherwise the cluster type name is stored.
        String type = ObSdkUtils.versionAfter(cluster.getObVersion(), "4.2.0") ?
            null : cluster.getType().name();
        Map<String, String> info = buildClusterInfo(cluster.getObClusterId(), type);
        return InspectionObj.builder()
            .id(cluster.getId())
            .name(cluster.getName())
            .objectType(InspectionObjectType.OB_CLUSTER)
            .version(cluster.getObVersion())
            .info(info)
            .build();
    }
}

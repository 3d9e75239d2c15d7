/*
 * Exposes hosts as inspection objects, filtered by the "HOST:READ" permission. list and
 * getAccessibleObjIds filter the full set through ResourceFilterHelper, while get checks the
 * single id first.
 */
package com.veldevel.ocp.inspection.internal.accessor;

import com.veldevel.ocp.core.metadb.repo.compute.host.entity.HostOverviewEntity;
import com.veldevel.ocp.core.metadb.repo.compute.host.repository.HostOverviewRepository;
import com.veldevel.ocp.core.security.util.ResourceFilterHelper;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("inspection_host")
public class HostAccessor implements ObjectAccessor {

    @Autowired
    private HostOverviewRepository hostOverviewRepository;
    @Autowired
    private ResourceFilterHelper resourceFilterHelper;

    @Override
    public List<InspectionObj> list() {
        List<HostOverviewEntity> hosts = hostOverviewRepository.findAll();
        // All hosts are loaded, then cut down to those the current user may read.
        List<HostOverviewEntity> accessibleHost = resourceFilterHelper.getAccessibleResources("HOST:READ",
            hosts, HostOverviewEntity::getId);
        return accessibleHost.stream().map(this::convert).collect(Collectors.toList());
    }

    @Override
    public Optional<InspectionObj> get(Long id) {
        // Access is checked before the lookup, so an inaccessible host and a missing one both
        // yield empty.
        boolean accessible = isInspectionObjAccessible(id);
        if (!accessible) {
            return Optional.empty();
        }
        Optional<HostOverviewEntity> host = hostOverviewRepository.findById(id);
        if (!host.isPresent()) {
            return Optional.empty();
        }
        return host.map(this::convert);
    }

    @Override
    public InspectionObjectType getObjectType() {
        return InspectionObjectType.HOST;
    }

    @Override
    public boolean isInspectionObjAccessible(Long id) {
        return resourceFilterHelper.isResourceAccessible("HOST:READ", id);
    }

    @Override
    public List<Long> getAccessibleObjIds() {
        // Loads only ids, so no entity is built just to check permissions.
        List<Long> hostIds = hostOverviewRepository.findAllIds();
        return resourceFilterHelper.getAccessibleResources("HOST:READ", hostIds, id -> id);
    }

    private Map<String, String> buildHostInfo(HostOverviewEntity hostOverviewEntity) {
        Map<String, String> map = new HashMap<>();
        map.put("architecture", hostOverviewEntity.getArchitecture());
        map.put("name", hostOverviewEntity.getName());
        return map;
    }

    /**
     * The object name is the host's inner IP address, the version is the fixed "0.0.0", and info
     * carries architecture and the host name.
     */
    private InspectionObj convert(HostOverviewEntity hostOverviewEntity) {
        return InspectionObj.builder()
                .id(hostOverviewEntity.getId())
                .name(hostOverviewEntity.getInnerIpAddress())
                .objectType(InspectionObjectType.HOST)
                .version("0.0.0")
                .info(buildHostInfo(hostOverviewEntity))
                .build();
    }
}

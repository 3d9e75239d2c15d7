/*
 * Turns stored tenant entities into Tenant views that also carry facts about their cluster. It
 * serves them either all at once, filtered by the caller's TENANT:READ permission, or one at a
 * time by id. Both paths map through toTenant, so both return the same shape.
 */
package com.veldevel.ocp.obops.tenant;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.ob.repository.ObTenantRepository;
import com.veldevel.ocp.core.security.util.ResourceFilterHelper;
import com.veldevel.ocp.obops.tenant.model.Tenant;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TenantService {

    @Autowired
    private ObTenantRepository obTenantRepository;
    @Autowired
    private ResourceFilterHelper resourceFilterHelper;

    /**
     * All tenants the caller may read (TENANT:READ).
     */
    public List<Tenant> listAllTenantWithAuth() {
        // Loads and maps every tenant before filtering, so the work grows with the total tenant
        // count, not with how many the caller may read.
        List<Tenant> tenants = obTenantRepository.findAll().stream().map(this::toTenant).collect(Collectors.toList());
        return resourceFilterHelper.getAccessibleResources("TENANT:READ", tenants, Tenant::getId);
    }

    /**
     * The tenant, or null when there is none with this id.
     */
    public Tenant getTenant(Long id) {
        // Unlike listAllTenantWithAuth, this lookup applies no permission check.
        return obTenantRepository.findById(id).map(this::toTenant).orElse(null);
    }

    private Tenant toTenant(ObTenantEntity entity) {
        // Each tenant needs a cluster here; if getObCluster returned null, the builder chain below
        // would throw NullPointerException.
        ObClusterEntity cluster = entity.getObCluster();
        return Tenant.builder()
            .id(entity.getId())
            .name(entity.getName())
            .status(entity.getStatus())
            .mode(entity.getMode())
            .role(entity.getRole())
            .obVersion(cluster.getObVersion())
            .clusterId(cluster.getId())
            .clusterName(cluster.getName())
            .obClusterId(cluster.getObClusterId())
            .clusterType(cluster.getType())
            .build();
    }
}

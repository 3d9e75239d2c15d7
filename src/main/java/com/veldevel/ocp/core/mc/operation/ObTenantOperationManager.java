/*
 * Loads tenant entities by metadb id, with their cluster and primary tenant fetched eagerly.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.ob.repository.ObTenantRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ObTenantOperationManager {
    @Autowired
    private ObTenantRepository obTenantRepository;

    /**
     * Unknown ids are dropped rather than reported, and the result order need not follow the
     * input.
     */
    public List<ObTenantEntity> getObTenantInTenantIdList(List<Long> tenantIds) {
        return obTenantRepository.findAllById(tenantIds);
    }
}

/*
 * Reads the registry rows through McObTenantRepository.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The multi-cluster tenant registry, kept in the metadb.
 */
@Component
public class McObTenantOperationManager {
    @Autowired
    private McObTenantRepository mcObTenantRepository;

    /**
     * Returns every row, unfiltered and unpaged, and an empty table gives an empty list.
     */
    public List<McObTenant> listAllMcObTenants() {
        return mcObTenantRepository.findAll();
    }
}

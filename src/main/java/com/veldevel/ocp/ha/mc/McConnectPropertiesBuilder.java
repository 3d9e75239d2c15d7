package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.exception.NotFoundException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.ob.repository.ObTenantRepository;
import com.veldevel.ocp.obsdk.connector.ConnectProperties;
import com.veldevel.ocp.service.ob.obsdk.factory.ConnectPropertiesBuilder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Connects to a tenant of a multi-cluster group, known only by its cluster and tenant names.
 */
@Component
public class McConnectPropertiesBuilder {
    @Autowired
    private ObTenantRepository obTenantRepository;
    @Autowired
    private ConnectPropertiesBuilder connectPropertiesBuilder;

    /**
     * Connects as root, on the oceanbase database, so that ob_version() resolves there as it does
     * for the local tenants.
     */
    public ConnectProperties buildTenantConnectProperties(String clusterName, String tenantName) {
        ObTenantEntity tenant = obTenantRepository.findByObClusterNameAndName(clusterName, tenantName)
            .orElseThrow(() -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND, "TENANT", clusterName + ":" + tenantName));
        return connectPropertiesBuilder.buildConnectProperties(tenant, "root", null).withDatabase("oceanbase");
    }
}

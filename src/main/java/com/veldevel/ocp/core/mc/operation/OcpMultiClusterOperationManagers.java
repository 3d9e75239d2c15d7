package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.util.BeanUtils;

/**
 * Operation managers of the management clusters in a multi-cluster group. Every management
 * cluster's data is read from this server's metadb, so each cluster gets the local managers.
 */
public final class OcpMultiClusterOperationManagers {

    private OcpMultiClusterOperationManagers() {
    }

    public static McObTenantOperationManager getMcObTenantOperationManagerPreferLeader() {
        return BeanUtils.getBean(McObTenantOperationManager.class);
    }

    public static ObTenantOperationManager getObTenantOperationManager(Long ocpClusterId) {
        return BeanUtils.getBean(ObTenantOperationManager.class);
    }

    public static ObClusterOperationManager getObClusterOperationManager(Long ocpClusterId) {
        return BeanUtils.getBean(ObClusterOperationManager.class);
    }
}

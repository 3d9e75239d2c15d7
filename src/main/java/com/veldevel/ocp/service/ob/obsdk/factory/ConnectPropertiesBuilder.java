/*
 * Builds the connection settings for a tenant from the metadata of its cluster. The connector
 * needs these settings to open a SQL session as that tenant.
 */
package com.veldevel.ocp.service.ob.obsdk.factory;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObServerEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.obsdk.connector.ConnectProperties;

import org.springframework.stereotype.Component;

/**
 * Connects to a tenant through the first server of its cluster, as user@tenant#cluster.
 */
@Component
public class ConnectPropertiesBuilder {

    public ConnectProperties buildConnectProperties(ObTenantEntity tenant, String user, String password) {
        ObClusterEntity cluster = tenant.getObCluster();
        // get(0) throws if the cluster lists no servers. Otherwise the choice follows the list's
        // order, so reordering the servers changes which address is used.
        ObServerEntity server = cluster.getServers().get(0);
        // Example: user root, tenant t1 and cluster demo give the login root@t1#demo. The fifth
        // argument is always passed as null.
        return new ConnectProperties(server.getIp(), server.getSqlPort(),
            user + "@" + tenant.getName() + "#" + cluster.getName(), password, null);
    }
}

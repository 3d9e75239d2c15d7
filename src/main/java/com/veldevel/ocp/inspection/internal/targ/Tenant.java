/*
 * Wraps one tenant as a SQL executor target. Both constructors copy the tenant's identity, role,
 * log transport mode and owning cluster from its entity, and the OBTenantInfo constructor also
 * records whether the tenant is remote. On initialization, doInit uses that remote flag to choose
 * how the connection template is built. Metric label maps and group-by lists passed through the
 * restrict hooks are pinned to this tenant's ids.
 */
package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.McConnectPropertiesBuilder;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.connector.ConnectProperties;
import com.veldevel.ocp.obsdk.connector.ObConnectTemplate;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class Tenant extends AbstractSQLExecutor {
    private static final String METRIC_APP = "OB";
    private static final String LABEL_TENANT_ID = "ob_tenant_id";
    private static final String LABEL_CLUSTER_ID = "ob_cluster_id";
    @Getter
    protected Long id;
    @Getter
    protected Long obTenantId;
    @Getter
    protected String name;
    @Getter
    protected String mode;
    @Getter
    protected TenantRole role;
    @Getter
    protected Tenant cascadeUpstream;
    @Getter
    protected LogTransportMode logTransportMode;
    /**
     * Stays false unless built from an OBTenantInfo; doInit unboxes it to pick the remote
     * connection path.
     */
    @Getter
    protected Boolean isRemote = false;
    /**
     * Used only for the cluster metric label; the cluster name below is what the remote connection
     * needs.
     */
    private Long obClusterId;
    @Getter
    private String obClusterName;

    public Tenant(ObTenantEntity tenantEntity) {
        this.name = tenantEntity.getName();
        this.mode = tenantEntity.getMode().toString();
        // connectTenant is inherited; it keeps the entity as the tenant the executor connects to.
        this.connectTenant = tenantEntity;
        this.id = tenantEntity.getId();
        this.obTenantId = tenantEntity.getObTenantId();
        this.obClusterId = tenantEntity.getObCluster().getObClusterId();
        this.role = tenantEntity.getRole();
        this.logTransportMode = tenantEntity.getLogTransportMode();
        this.obClusterName = tenantEntity.getObCluster().getName();
    }

    public Tenant(OBTenantInfo obTenantInfo) {
        ObTenantEntity tenantEntity = obTenantInfo.getCurrentOBTenant();
        this.name = tenantEntity.getName();
        this.mode = tenantEntity.getMode().toString();
        this.connectTenant = tenantEntity;
        this.id = tenantEntity.getId();
        this.obTenantId = tenantEntity.getObTenantId();
        this.obClusterId = tenantEntity.getObCluster().getObClusterId();
        this.role = tenantEntity.getRole();
        this.logTransportMode = tenantEntity.getLogTransportMode();
        this.obClusterName = tenantEntity.getObCluster().getName();
        this.isRemote = obTenantInfo.isRemote();
    }

    /**
     * Returns true when init completes; any exception from init propagates to the caller instead
     * of producing false.
     */
    public boolean checkConnection() {
        try {
            init();
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    protected Map<String, String> restrictLabel(Map<String, String> labels) {
        if (labels == null) {
            labels = new HashMap<>();
        }
        labels.put("app", METRIC_APP);
        labels.put(LABEL_TENANT_ID, obTenantId.toString());
        labels.put(LABEL_CLUSTER_ID, obClusterId.toString());
        return labels;
    }

    @Override
    protected List<String> restrictGroupByLabel(List<String> groupBy) {
        if (groupBy == null) {
            groupBy = new ArrayList<>();
        }
        if (!groupBy.contains(LABEL_TENANT_ID)) {
            groupBy.add(LABEL_TENANT_ID);
        }
        return groupBy;
    }

    @Override
    protected void doInit() {
        if (isRemote) {
            buildConnectTemplateRemote(obClusterName);
        } else {
            buildConnectTemplate();
        }
    }

    /**
     * Gets connection properties from the McConnectPropertiesBuilder bean by cluster name and
     * tenant name, then reads the server version through the new template.
     */
    protected void buildConnectTemplateRemote(String obClusterName) {
        log.info("build connect template remote, tenant name: {}", name);
        McConnectPropertiesBuilder mcConnectPropertiesBuilder = BeanUtils.getBean(McConnectPropertiesBuilder.class);
        ConnectProperties connectProperties =
                mcConnectPropertiesBuilder.buildTenantConnectProperties(obClusterName, name);
        connectTemplate = new ObConnectTemplate(connectProperties);
        version = connectTemplate.getCurrentObVersion();
    }

}

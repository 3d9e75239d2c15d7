/*
 * Turns one inspection request into the flat list of targets to inspect: hosts, tenants, OB
 * clusters, proxies and proxy clusters, all loaded from the metadata repositories. buildFrom picks
 * a builder by object type; each builder loads its root entity by id, fails with a not-found error
 * if it is missing, and then resolves the related hosts, tenants or links. The cluster path and
 * the tenant path share batchConvertToTenants. In multi-cluster mode, that method fetches primary
 * tenants that another OCP cluster manages for local standbys, and attaches them as remote primary
 * info. Hosts and proxies are returned as separate targets and are also nested inside their parent
 * target.
 */
package com.veldevel.ocp.inspection.internal;

import com.veldevel.ocp.core.config.OcpClusterProperty;
import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.exception.IllegalArgumentException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.ObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.ObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.metadb.repo.compute.host.entity.HostEntity;
import com.veldevel.ocp.core.metadb.repo.compute.host.repository.HostRepository;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverview;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObServerEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.ob.repository.ObClusterRepository;
import com.veldevel.ocp.core.metadb.repo.ob.repository.ObTenantRepository;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObLinkEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyServerEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.repository.ObLinkRepository;
import com.veldevel.ocp.core.metadb.repo.obproxy.repository.ObproxyClusterRepository;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.inspection.internal.targ.Host;
import com.veldevel.ocp.inspection.internal.targ.InspectionTarget;
import com.veldevel.ocp.inspection.internal.targ.MysqlTenant;
import com.veldevel.ocp.inspection.internal.targ.OB;
import com.veldevel.ocp.inspection.internal.targ.OBProxy;
import com.veldevel.ocp.inspection.internal.targ.OBProxyCluster;
import com.veldevel.ocp.inspection.internal.targ.OBTenantInfo;
import com.veldevel.ocp.inspection.internal.targ.OracleTenant;
import com.veldevel.ocp.inspection.internal.targ.Tenant;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * A Spring bean whose repositories and cluster services are injected into fields, so it only works
 * as a bean managed by the container.
 */
@Component
public class InspectionTargetFactoryImpl implements InspectionTargetFactory {
    @Autowired
    private ObClusterRepository obClusterRepository;
    @Autowired
    private HostRepository hostRepository;
    @Autowired
    private ObTenantRepository tenantRepository;
    @Autowired
    private ObproxyClusterRepository obproxyClusterRepository;
    @Autowired
    private ObLinkRepository obLinkRepository;
    @Autowired
    private OcpClusterProperty ocpClusterProperty;
    /**
     * Injected lazily, so the bean is resolved on first use; it is used only in multi-cluster
     * mode, to read the current OCP cluster id.
     */
    @Autowired
    @Lazy
    private OcpClusterManager ocpClusterManager;

    @Override
    public List<InspectionTarget> buildFrom(InspectionObj obj) {
        // Each supported type maps to exactly one builder; any other object type throws a
        // RuntimeException instead of returning an empty list.
        switch (obj.getObjectType()) {
            case OB_CLUSTER:
                return fromOB(obj);
            case OB_PROXY:
                return fromOBProxy(obj);
            case OB_TENANT:
                return fromTenant(obj);
            case HOST:
                return fromHost(obj);
            default:
                throw new RuntimeException("Object " + obj.getObjectType() + " not supported");
        }
    }

    /**
     * A standalone host is wrapped with a null server entity, since no observer server is
     * involved.
     */
    private List<InspectionTarget> fromHost(InspectionObj obj) {
        List<InspectionTarget> targets = new ArrayList<>();
        Host host = new Host(
            hostRepository.findById(obj.getId())
                .orElseThrow(
                    () -> new IllegalArgumentException(
                        ErrorCodes.COMMON_NOT_FOUND, "HOST", obj.getId())), null);
        targets.add(host);
        return targets;
    }

    /**
     * The result lists one Host per observer server first and the OB cluster target last; tenants
     * and proxy clusters appear only nested inside that OB target.
     */
    private List<InspectionTarget> fromOB(InspectionObj obj) {
        List<InspectionTarget> targets = new ArrayList<>();
        // 1. OB
        ObClusterEntity obCluster = obClusterRepository.findById(obj.getId())
            .orElseThrow(
                () -> new IllegalArgumentException(
                    ErrorCodes.COMMON_NOT_FOUND, obj.getObjectType(), obj.getId()));
        List<Host> hosts = new ArrayList<>();
        // Every server's host must exist in the repository; one missing host makes the whole build
        // fail with a not-found error naming that host id.
        for (ObServerEntity serverEntity : obCluster.getServers()) {
            Host host = new Host(
                hostRepository.findById(serverEntity.getHostId())
                    .orElseThrow(
                        () -> new IllegalArgumentException(
                            ErrorCodes.COMMON_NOT_FOUND, "HOST", serverEntity.getHostId())),
                serverEntity);
            targets.add(host);
            hosts.add(host);
        }

        // The cluster's tenants are converted here, but they are not added to targets; they reach
        // inspection only through the OB target built below.
        List<Tenant> tenants = batchConvertToTenants(obCluster.getTenants(), ocpClusterProperty.isMultiClusterModeEnabled());

        // 2. OBProxyCluster and OBProxy
        List<OBProxyCluster> linkedObproxyClusters = new ArrayList<>();
        // Links are matched by cluster name only, so a proxy cluster linked to any cluster with
        // this name is included.
        List<Long> linkedObproxyClusterIds =
            obLinkRepository.findObproxyClusterIdByObClusterNameIn(Collections.singletonList(obCluster.getName()));
        List<ObproxyClusterEntity> linkedObproxyClusterEntities =
            obproxyClusterRepository.findAllById(linkedObproxyClusterIds);
        for (ObproxyClusterEntity obproxyCluster : linkedObproxyClusterEntities) {
            List<OBProxy> proxies = new ArrayList<>();
            for (ObproxyServerEntity server : obproxyCluster.getServers()) {
                // Each loaded server entity is mutated: its cluster reference is replaced by a new
                // entity that carries only the parent's work mode.
                ObproxyClusterEntity cluster = new ObproxyClusterEntity();
                cluster.setWorkMode(obproxyCluster.getWorkMode());
                server.setCluster(cluster);

                OBProxy odp = new OBProxy(server);
                proxies.add(odp);
            }
            linkedObproxyClusters.add(new OBProxyCluster(obproxyCluster, proxies));
        }
        targets.add(new OB(obCluster, tenants, hosts, linkedObproxyClusters));
        return targets;
    }

    /**
     * Returns the single converted tenant as a one-element list; in multi-cluster mode that tenant
     * may carry remote primary info.
     */
    private List<InspectionTarget> fromTenant(InspectionObj obj) {
        ObTenantEntity obTenantEntity = tenantRepository.findById(obj.getId()).orElseThrow(
            () -> new IllegalArgumentException(
                ErrorCodes.COMMON_NOT_FOUND, obj.getObjectType(), obj.getId()));
        List<Tenant> tenants = batchConvertToTenants(Collections.singletonList(obTenantEntity), ocpClusterProperty.isMultiClusterModeEnabled());
        return new ArrayList<>(tenants);
    }

    /**
     * For each proxy server, the result lists the proxy and then its host; the proxy cluster
     * target comes last.
     */
    private List<InspectionTarget> fromOBProxy(InspectionObj obj) {
        List<InspectionTarget> targets = new ArrayList<>();
        // 1. OBProxy
        ObproxyClusterEntity clusterEntity = obproxyClusterRepository.findById(obj.getId())
            .orElseThrow(
                () -> new IllegalArgumentException(
                    ErrorCodes.COMMON_NOT_FOUND, obj.getObjectType(), obj.getId()));

        List<OB> linkedOBClusters = new ArrayList<>();
        for (ObLinkEntity obLink : clusterEntity.getObLinks()) {
            Long id = obLink.getObClusterId();
            String name = obLink.getObClusterName();
            // With a cluster id, the link must match both id and name, and a link with no match is
            // skipped silently. Without an id, every cluster with that name is linked, so a link
            // can add zero, one or several clusters.
            if (id != null) {
                obClusterRepository.findByObClusterIdAndName(id, name)
                    .ifPresent(obCluster -> linkedOBClusters.add(new OB(obCluster, null, null)));
                continue;
            }

            List<ObClusterEntity> obs = obClusterRepository.findByName(name);
            for (ObClusterEntity ob : obs) {
                linkedOBClusters.add(new OB(ob, null, null));
            }
        }

        List<OBProxy> proxies = new ArrayList<>();
        for (ObproxyServerEntity server : clusterEntity.getServers()) {
            Host host = new Host(
                hostRepository.findById(server.getHostId())
                    .orElseThrow(
                        () -> new IllegalArgumentException(
                            ErrorCodes.COMMON_NOT_FOUND, "HOST", server.getHostId())), null);
            // Here the server's cluster is replaced by an empty entity, without copying the work
            // mode as fromOB does.
            ObproxyClusterEntity cluster = new ObproxyClusterEntity();
            server.setCluster(cluster);

            // The same linkedOBClusters list is shared by every proxy and by the proxy cluster
            // target.
            OBProxy odp = new OBProxy(server, host, linkedOBClusters);
            targets.add(odp);
            targets.add(host);
            proxies.add(odp);
        }

        targets.add(new OBProxyCluster(clusterEntity, proxies, linkedOBClusters));
        return targets;
    }

    /**
     * Wraps each tenant entity as a Mysql or Oracle tenant and attaches primary tenant info. The
     * result keeps the input order, with one tenant for each entity.
     */
    private List<Tenant> batchConvertToTenants(List<ObTenantEntity> obTenantEntitys, boolean isMcMode) {

        List<Tenant> tenants = new ArrayList<>();
        // Without multi-cluster mode, only a primary already present on the entity is attached;
        // the tenants list declared above is not used on this path.
        if (!isMcMode) {
            return obTenantEntitys.stream().map(obTenantEntity -> {
                // build primary full info
                OBTenantInfo.OBTenantInfoBuilder tenantInfoBuilder = OBTenantInfo.builder()
                    .currentOBTenant(obTenantEntity).isRemote(false);
                if (obTenantEntity.getPrimaryTenant() != null) {
                    OBTenantInfo primaryTenant = OBTenantInfo.builder()
                        .currentOBTenant(obTenantEntity.getPrimaryTenant())
                        .isRemote(false)
                        .build();
                    tenantInfoBuilder.primaryTenantInfo(primaryTenant);
                }
                return buildTenant(tenantInfoBuilder.build());
            }).collect(Collectors.toList());
        }
        // fetch all mc_ob_tenant
        McObTenantOperationManager mcObTenantOperationManager = OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        List<McObTenant> allMcObTenants = mcObTenantOperationManager.listAllMcObTenants();
        // Indexes every multi-cluster tenant record by its key; Collectors.toMap throws
        // IllegalStateException if two records share a key.
        Map<McTenantKey, McObTenant> mcObTenantMap = allMcObTenants.stream().collect(Collectors.toMap(McTenantKey::keyOf, t -> t));
        // fetch standby mc_ob_tenant
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        // standby tenants without a local primary tenant
        Set<Long> filledTenantIds = new HashSet<>();
        // Only standbys with no locally known primary are candidates for a remote lookup; a
        // standby whose primary is already set keeps that primary.
        for (ObTenantEntity obTenantEntity : obTenantEntitys) {
            if (obTenantEntity.getRole() == TenantRole.STANDBY && obTenantEntity.getPrimaryTenant() == null) {
                filledTenantIds.add(obTenantEntity.getId());
            }
        }
        // Keeps only the records that belong to this OCP cluster, are standby, and match a
        // candidate id. Example: candidates {5, 7}, but only 5 has a standby record here, so only
        // tenant 5 is looked up remotely.
        List<McObTenant> standbyTenants = allMcObTenants.stream().filter(t -> currentOcpClusterId.equals(t.getOcpClusterId())).filter(t -> t.getRole() == TenantRole.STANDBY).filter(t -> filledTenantIds.contains(t.getTenantId())).collect(Collectors.toList());
        Map<Long, McObTenant> tenantId2McObTenant = standbyTenants.stream().collect(Collectors.toMap(McObTenant::getTenantId, t -> t));

        Map<Long, List<Long>> ocpId2McObTenantIds = new HashMap<>();
        for (McObTenant mcObTenant : standbyTenants) {
            // Finds the record of this standby's primary; a standby whose primary has no record is
            // skipped and ends up with no primary info.
            McObTenant primaryTenant = mcObTenantMap.get(McTenantKey.primaryKeyOf(mcObTenant));
            if (primaryTenant == null) {
                continue;
            }
            // Groups primary tenant ids by the OCP cluster that manages them, so each remote
            // cluster is queried once. Example: primaries 10 and 11 in OCP cluster 2 give {2: [10,
            // 11]}.
            ocpId2McObTenantIds.computeIfAbsent(primaryTenant.getOcpClusterId(), k -> new ArrayList<>())
                    .add(primaryTenant.getTenantId());
        }
        Map<McTenantKey, ObTenantEntity> remoteObTenantMap = new HashMap<>();
        // For each remote OCP cluster, this fetches its primary tenants and then overviews of
        // their OB clusters.
        for (Long ocpClusterId : ocpId2McObTenantIds.keySet()) {
            ObTenantOperationManager obTenantOperationManager =
                OcpMultiClusterOperationManagers.getObTenantOperationManager(ocpClusterId);
            ObClusterOperationManager obClusterOperationManager =
                OcpMultiClusterOperationManagers.getObClusterOperationManager(ocpClusterId);
            List<ObTenantEntity> remoteObTenants =
                obTenantOperationManager.getObTenantInTenantIdList(ocpId2McObTenantIds.get(ocpClusterId));
            Set<Long> clusterIdSet =
                remoteObTenants.stream().map(ObTenantEntity::getClusterId).collect(Collectors.toSet());
            Map<Long, ObClusterOverview> id2ClusterInfo =
                obClusterOperationManager.getObClusterOverviewInClusterIds(clusterIdSet)
                    .stream().collect(Collectors.toMap(ObClusterOverview::getId, t -> t));
            // The tenant's cluster entity is filled with the name and cluster id from the overview
            // of the same cluster id.
            for (ObTenantEntity remoteObTenantEntity : remoteObTenants) {
                ObClusterEntity obCluster = remoteObTenantEntity.getObCluster();
                ObClusterOverview obClusterOverview = id2ClusterInfo.get(obCluster.getId());
                obCluster.setName(obClusterOverview.getName());
                obCluster.setObClusterId(obClusterOverview.getObClusterId());
            }
            // Stores each remote tenant under its remote OCP cluster id and tenant id; the
            // conversion loop reads this map through primaryKeyOf.
            remoteObTenants.forEach(tenant -> remoteObTenantMap.put(new McTenantKey(ocpClusterId, tenant.getId()), tenant));
        }
        // convert
        for (ObTenantEntity obTenantEntity : obTenantEntitys) {
            OBTenantInfo.OBTenantInfoBuilder obTenantInfoBuilder =
                OBTenantInfo.builder().currentOBTenant(obTenantEntity).isRemote(false);

            // A local primary takes precedence; remote lookup is only tried when none is set.
            if (obTenantEntity.getPrimaryTenant() != null) {
                obTenantInfoBuilder.primaryTenantInfo(OBTenantInfo.builder()
                    .currentOBTenant(obTenantEntity.getPrimaryTenant())
                    .isRemote(false)
                    .build());
            } else if (obTenantEntity.getRole() == TenantRole.STANDBY && tenantId2McObTenant.containsKey(obTenantEntity.getId())) {
                // primary tenant is managed by another OCP cluster
                McObTenant mcObTenant = tenantId2McObTenant.get(obTenantEntity.getId());

                // If the remote fetch did not return this primary, the standby is built without
                // primary info.
                ObTenantEntity primaryTenant = remoteObTenantMap.get(McTenantKey.primaryKeyOf(mcObTenant));
                if (primaryTenant != null) {
                    // Also sets the remote primary on the input entity, so callers holding that
                    // entity see it too. The primary info is flagged remote and the current tenant
                    // is flagged local.
                    obTenantEntity.setPrimaryTenant(primaryTenant);
                    obTenantInfoBuilder.primaryTenantInfo(OBTenantInfo.builder()
                            .currentOBTenant(primaryTenant)
                            .isRemote(true)
                            .build())
                            .isRemote(false);
                }
            }
            Tenant tenant = buildTenant(obTenantInfoBuilder.build());
            tenants.add(tenant);
        }
        return tenants;
    }

    /**
     * The tenant mode decides the subclass; any mode other than MYSQL or ORACLE throws a
     * RuntimeException with no message.
     */
    private Tenant buildTenant(OBTenantInfo obTenantInfo) {
        ObTenantEntity obTenantEntity = obTenantInfo.getCurrentOBTenant();
        if (obTenantEntity.getMode() == TenantMode.MYSQL) {
            return new MysqlTenant(obTenantInfo);
        } else if (obTenantEntity.getMode() == TenantMode.ORACLE) {
            return new OracleTenant(obTenantInfo);
        } else {
            throw new RuntimeException();
        }
    }
}

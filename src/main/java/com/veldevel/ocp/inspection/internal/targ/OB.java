package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * Inspection target for one cluster. SQL runs as root through the cluster's sys tenant, and metrics
 * are pinned to app OB and this cluster's id. Hosts, tenants and proxy clusters are null for a
 * cluster that is only linked to a proxy.
 */
public class OB extends AbstractSQLExecutor {

  private static final String METRIC_APP = "OB";
  private static final String LABEL_CLUSTER_ID = "ob_cluster_id";
  private static final String SYS_TENANT = "sys";
  @Getter
  private Long id;
  @Getter
  private String name;
  private Long obClusterId;
  @Getter
  private List<Tenant> tenants;
  @Getter
  private List<Host> hosts;
  @Getter
  private List<OBProxyCluster> obproxyClusters;

  public OB(ObClusterEntity obCluster, List<Tenant> tenants, List<Host> hosts) {
    this(obCluster, tenants, hosts, null);
  }

  /**
   * Each host is handed this cluster, so host.getOB() leads back here.
   */
  public OB(ObClusterEntity obCluster, List<Tenant> tenants, List<Host> hosts,
      List<OBProxyCluster> obproxyClusters) {
    this.id = obCluster.getId();
    this.name = obCluster.getName();
    this.obClusterId = obCluster.getObClusterId();
    this.tenants = tenants;
    this.hosts = hosts;
    this.obproxyClusters = obproxyClusters;
    if (obCluster.getTenants() != null) {
      this.connectTenant = obCluster.getTenants().stream()
          .filter(t -> SYS_TENANT.equals(t.getName())).findFirst().orElse(null);
    }
    if (hosts != null) {
      hosts.forEach(host -> host.setOb(this));
    }
  }

  @Override
  public InspectionTargetType getTargetType() {
    return InspectionTargetType.OB_CLUSTER;
  }

  @Override
  protected String getDBRootUser() {
    return "root";
  }

  @Override
  protected void doInit() {
    if (connectTenant == null) {
      throw new RuntimeException("cluster " + name + " has no sys tenant");
    }
    super.doInit();
  }

  @Override
  protected Map<String, String> restrictLabel(Map<String, String> labels) {
    if (labels == null) {
      labels = new HashMap<>();
    }
    labels.put("app", METRIC_APP);
    labels.put(LABEL_CLUSTER_ID, obClusterId.toString());
    return labels;
  }

  @Override
  protected List<String> restrictGroupByLabel(List<String> groupBy) {
    if (groupBy == null) {
      groupBy = new ArrayList<>();
    }
    if (!groupBy.contains(LABEL_CLUSTER_ID)) {
      groupBy.add(LABEL_CLUSTER_ID);
    }
    return groupBy;
  }
}

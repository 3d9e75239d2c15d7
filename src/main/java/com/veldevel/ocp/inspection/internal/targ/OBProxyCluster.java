/*
 * Wraps a proxy cluster row with its proxies and, optionally, the clusters linked to it, for
 * scripts to walk. Init prepares nothing. Every metric query from this target has its labels and
 * grouping widened to pin it to this cluster.
 */
package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * Inspection target for one proxy cluster and its proxies. Its metrics are pinned to app ODP and
 * to the cluster's name.
 */
public class OBProxyCluster extends AbstractInspectionTarget {

  private static final String METRIC_APP = "ODP";
  private static final String LABEL_CLUSTER = "obproxy_cluster";
  @Getter
  private Long id;
  @Getter
  private String name;
  @Getter
  private List<OBProxy> proxies;
  @Getter
  private List<OB> obClusters;

  /**
   * This form leaves obClusters null, so code reading the linked clusters must allow for that.
   */
  public OBProxyCluster(ObproxyClusterEntity cluster, List<OBProxy> proxies) {
    this(cluster, proxies, null);
  }

  public OBProxyCluster(ObproxyClusterEntity cluster, List<OBProxy> proxies, List<OB> obClusters) {
    this.id = cluster.getId();
    this.name = cluster.getName();
    this.proxies = proxies;
    this.obClusters = obClusters;
  }

  @Override
  public InspectionTargetType getTargetType() {
    return InspectionTargetType.OB_PROXY_CLUSTER;
  }

  /**
   * A proxy cluster needs no connection or other preparation before scripts run.
   */
  @Override
  protected void doInit() {
  }

  @Override
  protected Map<String, String> restrictLabel(Map<String, String> labels) {
    // A caller's map is filled in place; app and the cluster label overwrite any values the caller
    // gave for those keys.
    if (labels == null) {
      labels = new HashMap<>();
    }
    labels.put("app", METRIC_APP);
    labels.put(LABEL_CLUSTER, name);
    return labels;
  }

  @Override
  protected List<String> restrictGroupByLabel(List<String> groupBy) {
    if (groupBy == null) {
      groupBy = new ArrayList<>();
    }
    // The contains check stops the label being added twice when the caller already groups by it; a
    // passed list is changed in place, so it must be mutable.
    if (!groupBy.contains(LABEL_CLUSTER)) {
      groupBy.add(LABEL_CLUSTER);
    }
    return groupBy;
  }
}

package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyServerEntity;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * Inspection target for one proxy server. Its metrics are pinned to app ODP and to the server's
 * IP. Host and linked clusters are null when the proxy is built for a cluster's inspection.
 */
public class OBProxy extends AbstractInspectionTarget {

  private static final String METRIC_APP = "ODP";
  private static final String LABEL_SVR_IP = "svr_ip";
  @Getter
  private String ip;
  @Getter
  private Integer port;
  @Getter
  private String version;
  @Getter
  private Host host;
  @Getter
  private List<OB> obClusters;

  public OBProxy(ObproxyServerEntity server) {
    this(server, null, null);
  }

  /**
   * The host is handed this proxy, so host.getOBProxy() leads back here.
   */
  public OBProxy(ObproxyServerEntity server, Host host, List<OB> obClusters) {
    this.ip = server.getIp();
    this.port = server.getSqlPort();
    this.version = server.getVersion();
    this.host = host;
    this.obClusters = obClusters;
    if (host != null) {
      host.setOBProxy(this);
    }
  }

  @Override
  public InspectionTargetType getTargetType() {
    return InspectionTargetType.OB_PROXY;
  }

  /**
   * For example "10.0.0.1:2883".
   */
  @Override
  public String getName() {
    return ip + ":" + port;
  }

  @Override
  protected void doInit() {
  }

  @Override
  protected Map<String, String> restrictLabel(Map<String, String> labels) {
    if (labels == null) {
      labels = new HashMap<>();
    }
    labels.put("app", METRIC_APP);
    labels.put(LABEL_SVR_IP, ip);
    return labels;
  }

  @Override
  protected List<String> restrictGroupByLabel(List<String> groupBy) {
    if (groupBy == null) {
      groupBy = new ArrayList<>();
    }
    if (!groupBy.contains(LABEL_SVR_IP)) {
      groupBy.add(LABEL_SVR_IP);
    }
    return groupBy;
  }
}

/*
 * Inspection target for one host. It queries host metrics limited to this host's address, measures
 * clock offset and SSH round-trip time, and gives access to the host agent. Initialization looks
 * up the remote executor factory, creates an agent executor and takes the SSH secret from the
 * first credential stored for the host, failing if none exists. Clock offset and round-trip time
 * are cached after the first successful measurement.
 */
package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.common.util.IPUtils;
import com.veldevel.ocp.common.util.ListUtils;
import com.veldevel.ocp.compute.host.RemoteExecutorFactory;
import com.veldevel.ocp.core.constant.credential.AccessTargetType;
import com.veldevel.ocp.core.metadb.repo.compute.host.entity.HostEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObServerEntity;
import com.veldevel.ocp.core.model.credential.Credential;
import com.veldevel.ocp.core.model.credential.SshSecret;
import com.veldevel.ocp.core.task.util.ClockDiff;
import com.veldevel.ocp.executor.executor.AgentExecutor;
import com.veldevel.ocp.executor.executor.SshExecutor;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;
import com.veldevel.ocp.service.credential.CredentialService;
import com.veldevel.ocp.service.task.util.Beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Host extends AbstractInspectionTarget {

  private final static String METRIC_APP = "HOST";
  private final static String LABEL_SVR_IP = "svr_ip";
  @Getter
  private String ip;
  @Getter
  private String innerIp;
  private OB ob;
  @Getter
  private Integer sqlPort;
  @Getter
  private Integer port;
  private OBProxy obProxy;
  private Agent agent;
  @Getter
  private Long id;
  private Long clockDiff;
  private Long rtt;
  private AgentExecutor agentExecutor;
  private SshExecutor sshExecutor;
  private SshSecret secret;
  private RemoteExecutorFactory remoteExecutorFactory;

  void setOb(OB ob) {
    this.ob = ob;
  }

  void setOBProxy(OBProxy obProxy) {
    this.obProxy = obProxy;
  }

  /**
   * ip comes from the host record. innerIp and both ports stay null when no server record is
   * given.
   */
  public Host(HostEntity hostEntity, ObServerEntity obServerEntity) {
    this.ip = hostEntity.getInnerIpAddress();
    this.id = hostEntity.getId();
    if (obServerEntity != null) {
      this.innerIp = obServerEntity.getIp();
      this.sqlPort = obServerEntity.getSqlPort();
      this.port = obServerEntity.getPort();
    }
  }

  public OBProxy getOBProxy() {
    return this.obProxy;
  }

  public OB getOB() {
    return this.ob;
  }

  @Override
  public InspectionTargetType getTargetType() {
    return InspectionTargetType.HOST;
  }

  @Override
  public String getName() {
    return ip;
  }

  /**
   * Calls init first, so a host with no credentials fails here as well.
   */
  public Long clockDiff() {
    init();
    if (clockDiff != null) {
      return clockDiff;
    }
    // IPv6 hosts return 0 without caching it. Any failure or empty result is rethrown as a
    // RuntimeException that names the address.
    if (IPUtils.isIPV6(ip)) {
      log.info("clockdiff is unavailable in IPv6!");
      return 0L;
    }
    try {
      Optional<Long> diff = ClockDiff.ClockDiffMode
          .doRun(Beans.propertyManager().getClockDiffMode(), ip)
          .map(ClockDiff.ClockDiffResult::getDeltaMillis);
      clockDiff = diff.orElseThrow(() -> new RuntimeException("Can not query clock diff."));
    } catch (Exception e) {
      throw new RuntimeException("can not check clockDiff of " + ip, e);
    }
    return clockDiff;
  }

  public Long sshRtt(Long timeout) {
    init();
    if (rtt != null) {
      return rtt;
    }
    // A null timeout becomes 10000, which is passed to the executor as an int.
    if (timeout == null) {
      timeout = 10000L;
    }
    try {
      // The SSH executor is created once from the secret read during init and reused on later
      // calls.
      if (sshExecutor == null) {
        if (secret == null) {
          throw new RuntimeException("OCP has no credential access to host " + id);
        }
        sshExecutor = remoteExecutorFactory.createSshExecutor(id, secret);
      }
      if (sshExecutor != null) {
        rtt = sshExecutor.getNetworkRtt(timeout.intValue());
      }
    } catch (Exception e) {
      throw new RuntimeException("can not check rtt of " + ip, e);
    }
    return rtt;
  }

  /**
   * Synchronized so that concurrent callers share one agent, created and initialized on first use.
   */
  public synchronized Agent getAgent() {
    if (agent == null) {
      agent = new Agent(id);
      agent.init();
    }
    return agent;
  }

  @Override
  protected void doInit() {
    this.remoteExecutorFactory = Beans.remoteExecutorFactory();
    this.agentExecutor = remoteExecutorFactory.createAgentExecutor(this.id);
    CredentialService credentialService = Beans.credentialService();
    List<Credential> credentials = credentialService
        .listCredentials(AccessTargetType.HOST, ListUtils.listOf(id));
    if (credentials.size() == 0) {
      throw new RuntimeException("OCP has no credential access to host " + id);
    }
    // Only the first credential is used when several exist.
    secret = credentials.get(0).getSshSecret();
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
    // Ensures results are grouped by svr_ip, adding it only when missing. A non-null list is
    // changed in place.
    if (groupBy == null) {
      groupBy = new ArrayList<>();
    }
    if (!groupBy.contains(LABEL_SVR_IP)) {
      groupBy.add(LABEL_SVR_IP);
    }
    return groupBy;
  }
}

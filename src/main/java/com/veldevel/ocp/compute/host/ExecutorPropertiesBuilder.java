/*
 * Builds connection settings for a host from its inner IP address in the host table. The address
 * is paired with either the configured agent port or the port of an SSH secret, and a missing host
 * fails with NotFoundException.
 */
package com.veldevel.ocp.compute.host;

import com.veldevel.ocp.core.exception.NotFoundException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.compute.host.repository.HostRepository;
import com.veldevel.ocp.core.model.credential.SshSecret;
import com.veldevel.ocp.executor.model.ExecutorProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Addresses of a host's agent and SSH server.
 */
@Component
public class ExecutorPropertiesBuilder {
    @Autowired
    private HostRepository hostRepository;
    /**
     * The agent port, bound from ocp.agent.port, is the same for every host.
     */
    @Value("${ocp.agent.port}")
    private Integer agentPort;

    public ExecutorProperties buildAgentExecutorProperties(Long hostId) {
        return new ExecutorProperties(hostIp(hostId), agentPort);
    }

    /**
     * Package-private, so it is reached through RemoteExecutorFactory.
     */
    ExecutorProperties buildSshExecutorProperties(Long hostId, SshSecret secret) {
        return new ExecutorProperties(hostIp(hostId), secret.getPort());
    }

    /**
     * For an unknown id such as 7 it throws COMMON_NOT_FOUND with the message "HOST not found: 7".
     */
    private String hostIp(Long hostId) {
        return hostRepository.findById(hostId)
            .orElseThrow(() -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND, "HOST", hostId))
            .getInnerIpAddress();
    }
}

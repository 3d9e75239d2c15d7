/*
 * Creates a new agent or SSH executor for a host on each call, taking the address and port from
 * ExecutorPropertiesBuilder.
 */
package com.veldevel.ocp.compute.host;

import com.veldevel.ocp.core.model.credential.SshSecret;
import com.veldevel.ocp.executor.executor.AgentExecutor;
import com.veldevel.ocp.executor.executor.SshExecutor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RemoteExecutorFactory {
    @Autowired
    private ExecutorPropertiesBuilder executorPropertiesBuilder;

    public AgentExecutor createAgentExecutor(Long hostId) {
        return new AgentExecutor(executorPropertiesBuilder.buildAgentExecutorProperties(hostId));
    }

    /**
     * The port comes from the secret rather than from configuration, and the host lookup runs
     * first, so an unknown host fails before the secret is read.
     */
    public SshExecutor createSshExecutor(Long hostId, SshSecret secret) {
        return new SshExecutor(executorPropertiesBuilder.buildSshExecutorProperties(hostId, secret));
    }
}

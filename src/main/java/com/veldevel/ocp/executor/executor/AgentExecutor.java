package com.veldevel.ocp.executor.executor;

import com.veldevel.ocp.executor.model.ExecutorProperties;

import lombok.AllArgsConstructor;

/**
 * Runs commands through the agent of one host.
 */
@AllArgsConstructor
public class AgentExecutor {
    private final ExecutorProperties properties;
}

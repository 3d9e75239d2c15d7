package com.veldevel.ocp.executor.model;

import lombok.Data;

/**
 * The agent's reply: whether the call succeeded, and its data.
 */
@Data
public class AgentResponse<T> {
    private boolean successful;
    private T data;
}

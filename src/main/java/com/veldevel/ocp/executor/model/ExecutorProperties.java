package com.veldevel.ocp.executor.model;

import lombok.Value;

/**
 * Address of a remote executor: host IP and the port it listens on.
 */
@Value
public class ExecutorProperties {
    String host;
    Integer port;
}

package com.veldevel.ocp.core.mc;

import lombok.Getter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Knows which management cluster this server is.
 */
@Component
public class OcpClusterManager {

    @Getter
    @Value("${ocp.cluster.current-id}")
    private Long currentOcpClusterId;
}

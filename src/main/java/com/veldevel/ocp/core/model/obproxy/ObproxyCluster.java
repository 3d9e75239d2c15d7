package com.veldevel.ocp.core.model.obproxy;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A proxy cluster as listed, with the distinct versions of its servers.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ObproxyCluster {
    private Long id;
    private String name;
    private List<VersionInfo> versions;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class VersionInfo {
        private String version;
    }
}

// Stand-in for the metric store's label filter type (the real store is a Prometheus-style server).
package com.veldevel.ocp.monitor.param;

import lombok.Value;

@Value
public class OcpPrometheusLabel {
    String key;
    String value;
}

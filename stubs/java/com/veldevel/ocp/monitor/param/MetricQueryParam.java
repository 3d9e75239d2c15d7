// Stand-in for the metric store's query parameters (the real store is a Prometheus-style server).
package com.veldevel.ocp.monitor.param;

import java.time.OffsetDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * interval and minStep are taken but not used: the sample file's points are returned as they are.
 */
@Value
@Builder
public class MetricQueryParam {
    String metric;
    List<OcpPrometheusLabel> prometheusLabels;
    OffsetDateTime startTime;
    OffsetDateTime endTime;
    Long interval;
    List<String> groupBy;
    Long minStep;
}

// Stand-in for the metric store's query result (the real store is a Prometheus-style server).
package com.veldevel.ocp.monitor;

import java.util.List;
import java.util.Map;

import lombok.Value;

/**
 * One series: its points in time order, and the group-by labels that tell it apart.
 */
@Value
public class MetricResult {
    List<Point> data;
    Measurement measurement;

    @Value
    public static class Point {
        /** Epoch milliseconds. */
        Long timestamp;
        Double value;
    }

    @Value
    public static class Measurement {
        Map<String, String> labels;
    }
}

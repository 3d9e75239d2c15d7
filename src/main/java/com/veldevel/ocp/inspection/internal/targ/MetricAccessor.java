/*
 * Queries metric time series by name, labels and grouping over a time range with a given interval.
 */
package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.inspection.internal.model.TimeSeries;

import java.util.List;
import java.util.Map;

public interface MetricAccessor {
  List<TimeSeries> query(String metricName, Map<String, String> labels, List<String> groupBy, long interval,
      Long startTime, Long endTime);
}

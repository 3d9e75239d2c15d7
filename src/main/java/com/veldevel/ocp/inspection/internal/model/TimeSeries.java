/*
 * Pairs a list of samples with the label map of the series they belong to, as returned by a metric
 * query.
 */
package com.veldevel.ocp.inspection.internal.model;

import java.util.List;
import java.util.Map;

public class TimeSeries {
  public final List<MetricDataNode> data;
  public final Map<String, String> labels;

  public TimeSeries(List<MetricDataNode> data, Map<String, String> labels) {
    this.data = data;
    this.labels = labels;
  }
}

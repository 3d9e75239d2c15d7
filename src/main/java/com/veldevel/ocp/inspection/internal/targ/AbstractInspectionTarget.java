/*
 * Base for inspection targets that can query metrics and be initialized once. A metric query
 * passes the caller's labels and group-by list through subclass hooks, builds a query parameter,
 * sends it to the MetricQueryService bean and maps each returned series to a TimeSeries. query
 * does not trigger initialization itself.
 */
package com.veldevel.ocp.inspection.internal.targ;

import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.inspection.internal.model.MetricDataNode;
import com.veldevel.ocp.inspection.internal.model.TimeSeries;
import com.veldevel.ocp.monitor.MetricQueryService;
import com.veldevel.ocp.monitor.param.MetricQueryParam;
import com.veldevel.ocp.monitor.param.OcpPrometheusLabel;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class AbstractInspectionTarget implements MetricAccessor, InspectionTarget {

  private boolean initialized = false;
  /**
   * Looked up when the object is constructed, so the bean must be available at that point.
   */
  private final MetricQueryService metricQueryService = BeanUtils.getBean(MetricQueryService.class);

  @Override
  public List<TimeSeries> query(String metricName, Map<String, String> labels, List<String> groupBy, long interval,
      Long startTime, Long endTime) {
    labels = restrictLabel(labels);
    List<OcpPrometheusLabel> prometheusLabels = new ArrayList<>();
    labels.forEach((labelKey, labelValue) -> {
      prometheusLabels.add(new OcpPrometheusLabel(labelKey, labelValue));
    });
    groupBy = restrictGroupByLabel(groupBy);

    // Start and end are epoch milliseconds and must be non-null. They are converted using the
    // JVM's current offset, and the minimum step is fixed at 1.
    MetricQueryParam param = MetricQueryParam.builder()
        .metric(metricName)
        .prometheusLabels(prometheusLabels)
        .startTime(OffsetDateTime.ofInstant(Instant.ofEpochMilli(startTime), OffsetDateTime.now().getOffset()))
        .endTime(OffsetDateTime.ofInstant(Instant.ofEpochMilli(endTime), OffsetDateTime.now().getOffset()))
        .interval(interval)
        .groupBy(groupBy)
        .minStep(1L)
        .build();
    return metricQueryService.queryMetric(param).stream().map(r -> {
      return new TimeSeries(r.getData().stream().map(d -> {
        return new MetricDataNode(d.getTimestamp(), d.getValue());
      }).collect(Collectors.toList()), r.getMeasurement().getLabels());
    }).collect(Collectors.toList());
  }

  protected abstract void doInit();

  @Override
  public synchronized void init() {
    // The flag is set only after doInit returns, so an exception leaves the target uninitialized
    // and the next init call retries.
    if (!initialized) {
      doInit();
      initialized = true;
    }
  }

  protected abstract Map<String, String> restrictLabel(Map<String, String> labels);

  protected abstract List<String> restrictGroupByLabel(List<String> groupBy);
}

/*
 * One metric sample: a timestamp and its value, built from each queried data point.
 */
package com.veldevel.ocp.inspection.internal.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MetricDataNode {
  public Long timestamp;
  public Double value;
}

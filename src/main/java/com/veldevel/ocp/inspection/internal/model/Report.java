/*
 * Collects the output of an inspection for one target. The report id, item id and target name are
 * fixed at construction, and an ordered list of key/value entries grows through the write
 * overloads.
 */
package com.veldevel.ocp.inspection.internal.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

public class Report {
  public final List<ReportItemWrapper> reportItems = new ArrayList<>();

  public static class ReportItemWrapper {
    public String targetModifier;
    public String key;
    public String value;
    public String detail;

    /**
     * The constructor is package-private, so code outside this package creates entries through
     * write rather than the builder.
     */
    @Builder
    ReportItemWrapper(String targetModifier, String key, String value, String detail) {
      this.targetModifier = targetModifier;
      this.key = key;
      this.value = value;
      this.detail = detail;
    }
  }

  @Getter
  private final Long reportId;
  @Getter
  private final Long itemId;
  @Getter
  private final String target;

  public Report(Long reportId, Long itemId, String target) {
    this.reportId = reportId;
    this.itemId = itemId;
    this.target = target;
  }

  /**
   * Appends an entry with no detail, so its detail stays null. Entries keep the order in which
   * write was called.
   */
  public void write(String modifier, String key, String value) {
    this.reportItems.add(ReportItemWrapper.builder()
        .targetModifier(modifier)
        .key(key)
        .value(value)
        .build());
  }

  /**
   * Does the same as the three-argument write but also records the detail text.
   */
  public void write(String modifier, String key, String value, String detail) {
    this.reportItems.add(ReportItemWrapper.builder()
        .targetModifier(modifier)
        .key(key)
        .value(value)
        .detail(detail)
        .build());
  }
}

/*
 * Holds one report's object, tag and run times. Its result rows sit in nested per-item groups, and
 * each group also carries that item's name, description and rules.
 */
package com.veldevel.ocp.inspection.model;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;

import java.time.OffsetDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The results of one report, grouped by item.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionReportAggrInfo {
    private Long reportId;
    private Long objectId;
    private InspectionObjectType objectType;
    private String objectName;
    private InspectionTag tag;
    private OffsetDateTime startTime;
    private OffsetDateTime endTime;
    private List<InspectionItemResult> itemResults;

    /**
     * One group per item: the item's descriptive fields next to the rows it produced in this
     * report.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class InspectionItemResult {
        private Long itemId;
        private String name;
        private String description;
        private String rules;
        private List<InspectionReportItem> reportItems;
    }
}

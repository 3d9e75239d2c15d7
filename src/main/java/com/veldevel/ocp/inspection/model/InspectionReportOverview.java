/*
 * Summarizes a report: the object and tag inspected, the task running it, item progress counts and
 * the number of findings at each risk level.
 */
package com.veldevel.ocp.inspection.model;

import com.veldevel.ocp.inspection.enums.InspectionTaskState;

import java.time.OffsetDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * endTime is the report's last update, so a running report shows its progress time.
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class InspectionReportOverview {
    private Long id;
    private InspectionObject inspectionObject;
    private InspectionTag tag;
    private Long taskId;
    private InspectionTaskState taskState;
    /**
     * Progress is itemFinishedCount out of itemTotalCount; the counts are boxed, so any of them
     * may be null.
     */
    private Integer itemTotalCount;
    private Integer itemFinishedCount;
    private Integer highRiskCount;
    private Integer mediumRiskCount;
    private Integer lowRiskCount;
    private OffsetDateTime startTime;
    private OffsetDateTime endTime;
}

/*
 * Read model of one object's inspection report for one tag: the task that produced it, its state
 * and timing, how many items it has and how many finished, and how many landed at each risk level.
 */
package com.veldevel.ocp.inspection.internal.model;

import com.veldevel.ocp.inspection.enums.InspectionTaskState;

import java.time.OffsetDateTime;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class InspectionReport {
    private Long id;
    private Tag tag;
    private InspectionObj obj;
    private Long taskId;
    private InspectionTaskState taskState;
    private OffsetDateTime startTime;
    private OffsetDateTime endTime;
    private Integer itemCount;
    private Integer finishedCount;
    private Integer highRiskCount;
    private Integer mediumRiskCount;
    private Integer lowRiskCount;
}

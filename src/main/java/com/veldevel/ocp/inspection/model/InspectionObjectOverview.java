package com.veldevel.ocp.inspection.model;

import com.veldevel.ocp.inspection.enums.InspectionScheduleState;

import java.time.OffsetDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An object with its schedule state and the latest report of each tag.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionObjectOverview {
    private InspectionObject inspectionObject;
    private InspectionScheduleState scheduleState;
    private OffsetDateTime deadline;
    private List<InspectionReportOverview> reportOverviews;
}

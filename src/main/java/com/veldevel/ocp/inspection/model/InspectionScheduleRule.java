package com.veldevel.ocp.inspection.model;

import com.veldevel.ocp.inspection.enums.InspectionSchedulePeriodType;

import java.time.OffsetTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * When a tag is inspected: at scheduleTime every day, or on the days of dayList (1 to 7 for WEEK,
 * 1 to 31 for MONTH).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionScheduleRule {
    public Long tagId;
    private InspectionSchedulePeriodType scheduleMode;
    private OffsetTime scheduleTime;
    private List<Integer> dayList;
}

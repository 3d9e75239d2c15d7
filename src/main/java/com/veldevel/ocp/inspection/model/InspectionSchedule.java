/*
 * Describes an inspection schedule: its state, a deadline, and the per-tag rules that say when
 * each tag runs.
 */
package com.veldevel.ocp.inspection.model;

import com.veldevel.ocp.inspection.enums.InspectionState;

import java.time.OffsetDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionSchedule {
    private InspectionState state;
    private OffsetDateTime deadline;
    private List<InspectionScheduleRule> rules;
}

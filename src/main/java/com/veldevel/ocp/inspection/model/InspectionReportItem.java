/*
 * One result row of an inspection: the value an item found for a key on a target, with the raw
 * value and the risk level assigned to it.
 */
package com.veldevel.ocp.inspection.model;

import com.veldevel.ocp.inspection.enums.InspectionRiskLevel;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionReportItem {
    private Long itemId;
    private String target;
    private String key;
    private String value;
    private String rawValue;
    private InspectionRiskLevel level;
}

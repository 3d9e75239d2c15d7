/*
 * Extends a report overview with the items the report covers and the result rows they produced;
 * equals and toString include the inherited overview fields.
 */
package com.veldevel.ocp.inspection.model;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class InspectionReport extends InspectionReportOverview {
    public List<InspectionItemOverview> inspectionItems;
    public List<InspectionReportItem> reportItems;
}

/*
 * Names a group of inspection items. Reports refer to a tag, and its configType is the field
 * InspectionReportRepository.findIdBefore filters on.
 */
package com.veldevel.ocp.inspection.model;

import com.veldevel.ocp.inspection.enums.InspectionConfigType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionTag {
    private Long id;
    private String name;
    private String description;
    private InspectionConfigType configType;
}

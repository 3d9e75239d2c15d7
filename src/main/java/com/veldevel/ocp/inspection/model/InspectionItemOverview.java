/*
 * Carries the descriptive fields of an inspection item. SuperBuilder lets subclasses such as
 * InspectionItem set these inherited fields in the same builder chain as their own.
 */
package com.veldevel.ocp.inspection.model;

import com.veldevel.ocp.inspection.enums.InspectionConfigType;
import com.veldevel.ocp.inspection.enums.InspectionState;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * An item as a report shows it; versions are dotted text ("4.2.1.0").
 */
@Data
@SuperBuilder
@NoArgsConstructor
public class InspectionItemOverview {
    public Long id;
    public String identifier;
    public String name;
    public String description;
    public List<InspectionTag> tags;
    public InspectionConfigType configType;
    public InspectionTargetType targetType;
    public String rules;
    public String unit;
    public InspectionState state;
    /**
     * Together with maxVersion, bounds the versions the item applies to; the item repository's
     * query treats a null bound as open.
     */
    public String minVersion;
    public String maxVersion;
}

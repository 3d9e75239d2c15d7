/*
 * Read model of an inspection tag: id, name, description and system-or-custom type.
 */
package com.veldevel.ocp.inspection.internal.model;

import com.veldevel.ocp.inspection.enums.InspectionConfigType;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class Tag {
    private Long id;
    private InspectionConfigType configType;
    private String name;
    private String description;
}

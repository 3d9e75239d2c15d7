/*
 * Declares one script parameter: its type as text, a sample, whether it is required and a default
 * value; required is boxed and may be null.
 */
package com.veldevel.ocp.inspection.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionScriptParameter {
    private Long id;
    private String name;
    private String description;
    private String type;
    private String sample;
    private Boolean required;
    private String defaultValue;
}

/*
 * Holds an inspection script's source text and language and the parameters it declares;
 * InspectionArgument pairs those parameters with values.
 */
package com.veldevel.ocp.inspection.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionScript {
    private Long id;
    private String name;
    private String description;
    private String content;
    private String language;
    private List<InspectionScriptParameter> parameters;
}

/*
 * Pairs a script parameter with the value given for it; the value is always kept as text, whatever
 * the parameter's declared type.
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
public class InspectionArgument {
    private InspectionScriptParameter parameter;
    private String value;
}

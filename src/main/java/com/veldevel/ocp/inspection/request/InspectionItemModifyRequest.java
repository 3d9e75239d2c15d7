package com.veldevel.ocp.inspection.request;

import lombok.Data;

@Data
public class InspectionItemModifyRequest {
    /**
     * A JSON list such as [{"level": "HIGH", "expression": "> 500ms"}].
     */
    public String rules;
}

/*
 * Request body holding the single state an inspection item should switch to.
 */
package com.veldevel.ocp.inspection.request;

import com.veldevel.ocp.inspection.enums.InspectionState;

import lombok.Data;

@Data
public class InspectionItemStateSwitchRequest {
    public InspectionState state;
}

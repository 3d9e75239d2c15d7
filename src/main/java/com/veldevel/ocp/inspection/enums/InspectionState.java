/*
 * Whether an item runs; item lookup keeps only the requested state.
 */
package com.veldevel.ocp.inspection.enums;

public enum InspectionState {
    ACTIVE, INACTIVE
}

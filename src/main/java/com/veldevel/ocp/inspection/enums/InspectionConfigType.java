/*
 * Marks a tag as built into the system or as user-defined.
 */
package com.veldevel.ocp.inspection.enums;

public enum InspectionConfigType {
    SYSTEM, CUSTOM
}

/*
 * States of an object's inspection schedule, shown in the object overview.
 */
package com.veldevel.ocp.inspection.enums;

public enum InspectionScheduleState {
    ACTIVE, INACTIVE, EXPIRED
}

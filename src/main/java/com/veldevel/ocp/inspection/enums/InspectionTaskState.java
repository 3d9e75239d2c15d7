/*
 * States of an inspection task, also kept on its report.
 */
package com.veldevel.ocp.inspection.enums;

public enum InspectionTaskState {
    RUNNING, SUCCESSFUL, FAILED
}

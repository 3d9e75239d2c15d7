/*
 * Value types that an inspection parameter can declare: list, string, number.
 */
package com.veldevel.ocp.inspection.enums;

public enum InspectionParameterType {
    LIST, STRING, NUMBER
}

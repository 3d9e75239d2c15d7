/*
 * Risk levels, declared low to high; rule matching relies on this order.
 */
package com.veldevel.ocp.inspection.enums;

public enum InspectionRiskLevel {
    LOW, MEDIUM, HIGH
}

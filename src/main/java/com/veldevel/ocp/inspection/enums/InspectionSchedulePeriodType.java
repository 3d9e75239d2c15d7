/*
 * Periods by which an inspection schedule repeats: day, week, month.
 */
package com.veldevel.ocp.inspection.enums;

public enum InspectionSchedulePeriodType {
    DAY, WEEK, MONTH
}

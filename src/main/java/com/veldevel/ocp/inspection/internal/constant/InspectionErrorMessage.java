/*
 * Holds shared error message text for a failed inspection query.
 */
package com.veldevel.ocp.inspection.internal.constant;

public class InspectionErrorMessage {

    public static final String CANNOT_QUERY = "Can not query";

}

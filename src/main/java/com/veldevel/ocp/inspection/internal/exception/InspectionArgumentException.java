/*
 * Unchecked exception thrown when an inspection argument fails parsing or validation.
 */
package com.veldevel.ocp.inspection.internal.exception;

public class InspectionArgumentException extends RuntimeException {

    public InspectionArgumentException(String message) {
        super(message);
    }
}

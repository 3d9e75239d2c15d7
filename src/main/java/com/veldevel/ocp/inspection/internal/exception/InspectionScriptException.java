/*
 * Unchecked exception for inspection script failures that can carry the script's file name and
 * position, where -1 marks an unknown line or column.
 */
package com.veldevel.ocp.inspection.internal.exception;

public class InspectionScriptException extends RuntimeException {

    private String fileName;

    private int lineNumber = -1;

    private int columnNumber = -1;

    public InspectionScriptException(String fileName, int lineNumber, int columnNumber, String message) {
        super(message);
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
    }

    public InspectionScriptException(String message) {
        super(message);
    }

    @Override
    public String getMessage() {
        String ret = super.getMessage();
        if (lineNumber != -1) {
            ret += " at line number " + lineNumber;
        }
        if (columnNumber != -1) {
            if (lineNumber == -1) {
                ret += " at column number " + columnNumber;
            } else {
                ret += " column number " + columnNumber;
            }
        }
        return ret;
    }
}

/*
 * Mutable holder that exposes a single Exception through a public field.
 */
package com.veldevel.ocp.inspection.internal.exception;

public class ExceptionCatcher {
    public Exception e;
}

/*
 * Executable form of a script that runs against an InspectionContext and returns its result.
 */
package com.veldevel.ocp.inspection.internal.model;

import com.veldevel.ocp.inspection.internal.exception.InspectionScriptException;

public interface CompiledScript {

    Object call(InspectionContext context) throws InspectionScriptException;

}

/*
 * Turns a script into a compiled form that can be run later. Compile failures surface as
 * InspectionScriptException.
 */
package com.veldevel.ocp.inspection.internal.script;

import com.veldevel.ocp.inspection.internal.exception.InspectionScriptException;
import com.veldevel.ocp.inspection.internal.model.CompiledScript;
import com.veldevel.ocp.inspection.internal.model.Script;

public interface ScriptEngine {
  CompiledScript compile(Script script) throws InspectionScriptException;
}

/*
 * Runs a script compiled by NashornScriptEngine against an inspection context. Each call copies
 * the context's entries into fresh bindings of the shared native engine and evaluates the compiled
 * code with them.
 */
package com.veldevel.ocp.inspection.internal.script.nashorn;

import com.veldevel.ocp.inspection.internal.exception.InspectionScriptException;
import com.veldevel.ocp.inspection.internal.model.CompiledScript;
import com.veldevel.ocp.inspection.internal.model.InspectionContext;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

public class NashornCompiledScript implements CompiledScript {

  private ScriptEngine scriptEngine;
  private String name;
  private javax.script.CompiledScript nativeCompiledScript;

  NashornCompiledScript(String name, javax.script.CompiledScript nativeCompiledScript, ScriptEngine scriptEngine) {
    this.name = name;
    this.nativeCompiledScript = nativeCompiledScript;
    this.scriptEngine = scriptEngine;
  }

  @Override
  public Object call(InspectionContext context) throws InspectionScriptException {
    try {
      return this.nativeCompiledScript.eval(this.convertToBindings(context));
    } catch (ScriptException e) {
      String message = e.getMessage();
      if (message != null) {
        // Every occurrence of "eval" in the message is replaced by the script name, so errors
        // point at the script. A null message is passed on as is.
        message = message.replace("eval", name);
      }
      throw new InspectionScriptException(message);
    }
  }

  private Bindings convertToBindings(InspectionContext context) {
    // The bindings come from the same native engine that compiled the script.
    Bindings bindings = this.scriptEngine.createBindings();
    context.keySet().forEach(k -> {
      bindings.put(k, context.get(k));
    });
    return bindings;
  }
}

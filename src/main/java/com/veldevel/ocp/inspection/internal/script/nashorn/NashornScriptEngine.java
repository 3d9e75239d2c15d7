/*
 * Compiles scripts with one Nashorn engine per instance. The engine is started with --no-java so
 * scripts cannot reach Java classes, and the result is wrapped so that later runs use that same
 * engine.
 */
package com.veldevel.ocp.inspection.internal.script.nashorn;

import com.veldevel.ocp.inspection.internal.exception.InspectionScriptException;
import com.veldevel.ocp.inspection.internal.model.CompiledScript;
import com.veldevel.ocp.inspection.internal.model.Script;
import com.veldevel.ocp.inspection.internal.script.ScriptEngine;

import javax.script.Compilable;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public class NashornScriptEngine implements ScriptEngine {

  private javax.script.ScriptEngine nativeEngine;

  public NashornScriptEngine() {
    nativeEngine = new NashornScriptEngineFactory().getScriptEngine("--no-java");
  }

  @Override
  public CompiledScript compile(Script script) throws InspectionScriptException {
    javax.script.CompiledScript compiledScript;
    try {
      compiledScript = ((Compilable) nativeEngine).compile(script.getContent());
    } catch (Exception e) {
      String message = e.getMessage();
      if (message != null) {
        message = message.replace("eval", script.getName());
      }
      throw new InspectionScriptException(message);
    }
    return new NashornCompiledScript(script.getName(), compiledScript, nativeEngine);
  }
}

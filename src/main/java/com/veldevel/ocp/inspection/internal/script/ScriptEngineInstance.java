/*
 * Maps a language name to a shared script engine. The only entry holds one NashornScriptEngine,
 * created when the enum loads.
 */
package com.veldevel.ocp.inspection.internal.script;

import com.veldevel.ocp.inspection.internal.script.nashorn.NashornScriptEngine;

public enum ScriptEngineInstance {
  JAVASCRIPT("JAVASCRIPT", new NashornScriptEngine());

  private String value;
  private ScriptEngine instance;

  ScriptEngineInstance(String value, NashornScriptEngine scriptEngine) {
    this.value = value;
    this.instance = scriptEngine;
  }

  public ScriptEngine instance() {
    return instance;
  }

  /**
   * Matches the exact, case-sensitive value. An unknown or null name throws
   * IllegalArgumentException.
   */
  public static ScriptEngineInstance fromValue(String text) {
    for (ScriptEngineInstance b : values()) {
      if (b.value.equals(text)) {
        return b;
      }
    }
    throw new IllegalArgumentException("language " + text + " not supported.");
  }
}

package com.veldevel.ocp.inspection.internal.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Source of an item's script; language names a ScriptEngineInstance.
 */
@Getter
@AllArgsConstructor
public class Script {
    private String name;
    private String content;
    private String language;
}

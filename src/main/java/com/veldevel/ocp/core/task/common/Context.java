package com.veldevel.ocp.core.task.common;

import java.util.HashMap;

/**
 * The string values a task run hands from step to step.
 */
public class Context extends HashMap<String, String> {

    public Long getLong(String key) {
        String value = get(key);
        return value == null ? null : Long.valueOf(value);
    }
}

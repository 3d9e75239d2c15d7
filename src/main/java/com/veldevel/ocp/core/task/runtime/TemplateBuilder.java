/*
 * Collects subtasks in the order andThen is called. build makes an unmodifiable copy, so later
 * andThen calls leave already built templates unchanged, and List.copyOf rejects a null subtask.
 */
package com.veldevel.ocp.core.task.runtime;

import java.util.ArrayList;
import java.util.List;

public class TemplateBuilder {

    private String name;
    private final List<Subtask> subtasks = new ArrayList<>();

    public TemplateBuilder name(String name) {
        this.name = name;
        return this;
    }

    public TemplateBuilder andThen(Subtask subtask) {
        subtasks.add(subtask);
        return this;
    }

    public Template build() {
        return new Template(name, List.copyOf(subtasks));
    }
}

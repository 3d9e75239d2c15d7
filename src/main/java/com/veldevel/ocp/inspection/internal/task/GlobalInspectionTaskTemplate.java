package com.veldevel.ocp.inspection.internal.task;

import com.veldevel.ocp.core.task.runtime.Template;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.task.schedule.StaticTemplateFactory;

/**
 * Single-step template whose only step is a GlobalInspectionTask.
 */
public class GlobalInspectionTaskTemplate implements StaticTemplateFactory {

    @Override
    public String getName() {
        return "GlobalInspectionTask";
    }

    @Override
    public Template getTemplate() {
        return new TemplateBuilder().name("GlobalInspectionTask")
                .andThen(new GlobalInspectionTask())
                .build();
    }
}

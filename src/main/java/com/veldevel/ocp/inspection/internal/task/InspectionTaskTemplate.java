package com.veldevel.ocp.inspection.internal.task;

import com.veldevel.ocp.core.task.runtime.Template;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.task.schedule.StaticTemplateFactory;

/**
 * Single-step template running InspectionTask. The factory name "InspectionTask" differs from the
 * template name "Inspection task".
 */
public class InspectionTaskTemplate implements StaticTemplateFactory {

    @Override
    public String getName() {
        return "InspectionTask";
    }

    @Override
    public Template getTemplate() {
        return new TemplateBuilder().name("Inspection task")
            .andThen(new InspectionTask())
            .build();
    }
}

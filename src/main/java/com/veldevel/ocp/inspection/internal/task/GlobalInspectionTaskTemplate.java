/*
 * Supplies a task template, named by the global inspection template constant, whose only step is a
 * GlobalInspectionTask.
 */
package com.veldevel.ocp.inspection.internal.task;

import com.veldevel.ocp.core.task.runtime.Template;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.task.schedule.StaticTemplateFactory;
import com.veldevel.ocp.inspection.internal.constant.InspectionConstant;

public class GlobalInspectionTaskTemplate implements StaticTemplateFactory {

    @Override
    public String getName() {
        return InspectionConstant.GLOBAL_INSPECTION_TASK_TEMPLATE;
    }

    @Override
    public Template getTemplate() {
        // Each call builds a fresh GlobalInspectionTask, so its bean field is not shared between
        // built templates.
        return new TemplateBuilder().name("GlobalInspectionTask")
                .andThen(new GlobalInspectionTask())
                .build();
    }
}

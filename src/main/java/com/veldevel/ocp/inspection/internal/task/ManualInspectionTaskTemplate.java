/*
 * Supplies one statically registered task template. getName returns the fixed factory key, and
 * getTemplate builds a new one-step template on every call, so callers never share a built
 * instance.
 */
package com.veldevel.ocp.inspection.internal.task;

import com.veldevel.ocp.core.task.runtime.Template;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.task.schedule.StaticTemplateFactory;
import com.veldevel.ocp.inspection.internal.constant.InspectionConstant;

/**
 * Single-step template running InspectionManualTask on a report that already exists.
 */
public class ManualInspectionTaskTemplate implements StaticTemplateFactory {

    @Override
    public String getName() {
        return InspectionConstant.MANUAL_INSPECTION_TASK_TEMPLATE;
    }

    @Override
    public Template getTemplate() {
        // The built template is named with MANUAL_INSPECTION_TASK_NAME, a separate constant from
        // the factory key that getName returns.
        return new TemplateBuilder().name(InspectionConstant.MANUAL_INSPECTION_TASK_NAME)
                .andThen(new InspectionManualTask())
                .build();
    }
}

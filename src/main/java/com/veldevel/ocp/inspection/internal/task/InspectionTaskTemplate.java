/*
 * Supplies the template registered under the inspection template name, holding a single
 * InspectionTask step named by the inspection task name.
 */
package com.veldevel.ocp.inspection.internal.task;

import com.veldevel.ocp.core.task.runtime.Template;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.task.schedule.StaticTemplateFactory;
import com.veldevel.ocp.inspection.internal.constant.InspectionConstant;

public class InspectionTaskTemplate implements StaticTemplateFactory {

    @Override
    public String getName() {
        return InspectionConstant.INSPECTION_TASK_TEMPLATE;
    }

    @Override
    public Template getTemplate() {
        // A new InspectionTask per built template keeps its per-run fields from being shared
        // between templates.
        return new TemplateBuilder().name(InspectionConstant.INSPECTION_TASK_NAME)
            .andThen(new InspectionTask())
            .build();
    }
}

/*
 * Runs as one subtask that reads the inspection tag id from the task context and asks the schedule
 * manager to start a global inspection for that tag, returning the context unchanged.
 */
package com.veldevel.ocp.inspection.internal.task;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.inspection.internal.InspectionScheduleManager;
import com.veldevel.ocp.inspection.internal.constant.InspectionConstant;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GlobalInspectionTask implements Subtask {

    private InspectionScheduleManager scheduleManager;

    @Override
    public String getName() {
        return "GlobalInspectionTask";
    }

    @Override
    public int getDefaultTimeout() {
        return 7200;
    }

    @Override
    public Context run(Context context) {
        // The scheduler bean is looked up on each run because nothing sets it at construction.
        init();
        // A missing or non-numeric value throws NumberFormatException before anything is
        // triggered.
        Long tagId = Long.parseLong(context.get(InspectionConstant.INSPECTION_TAG_ID_KEY));
        log.info("inspection tag id: {}", tagId);
        scheduleManager.triggerGlobalInspection(tagId);
        return context;
    }

    @Override
    public Context rollback(Context context) {
        return context;
    }

    @Override
    public void cancel() {

    }

    private void init() {
        scheduleManager = BeanUtils.getBean(InspectionScheduleManager.class);
    }
}

/*
 * Reads every schedule once when the application is ready and filters out inactive and expired
 * ones. For each rule it registers a cron trigger, wrapped so that it stops after the deadline.
 * Each firing calls TaskRunner on the scheduler's thread with its own copy of the rule's context.
 * A rule with a bad cron is logged and skipped, and the rest still get registered.
 */
package com.veldevel.ocp.core.task.schedule;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.TaskRunner;
import com.veldevel.ocp.inspection.entity.InspectionScheduleEntity;
import com.veldevel.ocp.inspection.entity.InspectionScheduleRuleEntity;
import com.veldevel.ocp.inspection.enums.InspectionState;
import com.veldevel.ocp.inspection.internal.constant.InspectionConstant;
import com.veldevel.ocp.inspection.repo.InspectionScheduleRepository;

import java.time.Instant;
import java.time.OffsetDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

import lombok.extern.slf4j.Slf4j;

/**
 * At start, hands each rule of every active, unexpired inspection schedule to the task scheduler: the
 * global schedule runs the GlobalInspectionTask template for the rule's tag, an object's schedule the
 * InspectionTask template for that object. A rule stops firing after its schedule's deadline.
 */
@Slf4j
@Component
public class InspectionScheduleLoader {

    @Autowired
    private InspectionScheduleRepository scheduleRepository;
    @Autowired
    private TaskScheduler taskScheduler;
    @Autowired
    private TaskRunner taskRunner;

    @EventListener(ApplicationReadyEvent.class)
    public void registerSchedules() {
        for (InspectionScheduleEntity schedule : scheduleRepository.findAll()) {
            // A null deadline means the schedule never expires; an ACTIVE schedule whose deadline
            // is already past is not registered at all.
            if (schedule.state != InspectionState.ACTIVE
                    || schedule.deadline != null && OffsetDateTime.now().isAfter(schedule.deadline)) {
                continue;
            }
            boolean global = schedule.objectType == null && schedule.objectId == null;
            String templateName = global ? InspectionConstant.GLOBAL_INSPECTION_TASK_TEMPLATE
                    : InspectionConstant.INSPECTION_TASK_TEMPLATE;
            // Converted once here and captured by the trigger lambda below, so each firing
            // compares against the same instant.
            Instant deadline = schedule.deadline == null ? null : schedule.deadline.toInstant();
            for (InspectionScheduleRuleEntity rule : schedule.rules) {
                Context context = new Context();
                context.put(InspectionConstant.INSPECTION_TAG_ID_KEY, String.valueOf(rule.tag.id));
                if (!global) {
                    context.put(InspectionConstant.INSPECTION_OBJECT_TYPE_KEY, String.valueOf(schedule.objectType));
                    context.put(InspectionConstant.INSPECTION_OBJECT_ID_KEY, String.valueOf(schedule.objectId));
                }
                try {
                    // CronTrigger parses the expression now and throws IllegalArgumentException if
                    // it is invalid, which the catch below turns into a skipped rule.
                    CronTrigger cron = new CronTrigger(rule.cron);
                    Trigger trigger = triggerContext -> {
                        Instant next = cron.nextExecution(triggerContext);
                        // Returning null from a Trigger ends the schedule. For example, with a
                        // deadline of 12:00, a next time of 12:00 still fires, because isAfter is
                        // false, while 12:05 returns null and the rule stops for good.
                        return deadline == null || next == null || !next.isAfter(deadline) ? next : null;
                    };
                    taskScheduler.schedule(() -> {
                        // A new copy for each firing keeps values a run adds, such as the task
                        // instance id, out of the context the next firing starts from.
                        Context run = new Context();
                        run.putAll(context);
                        taskRunner.run(templateName, run);
                    }, trigger);
                    log.info("scheduled {} at '{}' with {}", templateName, rule.cron, context);
                } catch (IllegalArgumentException e) {
                    log.error("skip schedule rule {} with bad cron '{}'", rule.id, rule.cron, e);
                }
            }
        }
    }
}

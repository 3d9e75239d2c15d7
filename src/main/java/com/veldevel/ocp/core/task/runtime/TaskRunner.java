/*
 * Looks up a template factory by name in a fixed map of three inspection templates, asks it for a
 * Template, and runs that template's subtasks in list order. Each subtask receives the Context the
 * previous one returned, and the final Context is what run returns. The instance id counter is the
 * only state kept between calls. It is atomic, so runs started at the same time from scheduler
 * threads still get different ids.
 */
package com.veldevel.ocp.core.task.runtime;

import com.veldevel.ocp.core.exception.IllegalArgumentException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.schedule.StaticTemplateFactory;
import com.veldevel.ocp.inspection.internal.task.GlobalInspectionTaskTemplate;
import com.veldevel.ocp.inspection.internal.task.InspectionTaskTemplate;
import com.veldevel.ocp.inspection.internal.task.ManualInspectionTaskTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

import lombok.extern.slf4j.Slf4j;

/**
 * Runs a template, found by its factory name, on the calling thread. Each run gets a new task instance
 * id in the context; when a step fails, the steps run so far are rolled back in reverse order and the
 * failure is rethrown.
 */
@Slf4j
@Component
public class TaskRunner {

    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key, so two factories reporting
     * the same getName would stop this component from being created.
     */
    private final Map<String, StaticTemplateFactory> factories = Stream.of(new InspectionTaskTemplate(),
            new GlobalInspectionTaskTemplate(), new ManualInspectionTaskTemplate())
            .collect(Collectors.toMap(StaticTemplateFactory::getName, Function.identity()));

    /**
     * Seeded with the wall-clock milliseconds at construction. For example, a runner built at 1000
     * gives "1001" to its first run and "1002" to the next.
     */
    private final AtomicLong lastInstanceId = new AtomicLong(System.currentTimeMillis());

    public Context run(String templateName, Context context) {
        StaticTemplateFactory factory = factories.get(templateName);
        // An unknown name fails here, before an id is assigned or any step runs.
        if (factory == null) {
            throw new IllegalArgumentException(ErrorCodes.COMMON_NOT_FOUND, "task template", templateName);
        }
        Template template = factory.getTemplate();
        // The id is stored before the first step, so every step and every rollback can read it.
        context.put(ContextKey.TASK_INSTANCE_ID, String.valueOf(lastInstanceId.incrementAndGet()));
        log.info("run task {} ({}) with {}", template.getName(), templateName, context);
        List<Subtask> done = new ArrayList<>();
        for (Subtask subtask : template.getSubtasks()) {
            // Inserting at index 0 keeps done newest-first, and the step is added before it runs,
            // so a failing step is rolled back too. For example, with steps A, B and C where B
            // fails, done is [B, A], so B then A are rolled back and C never runs.
            done.add(0, subtask);
            try {
                context = subtask.run(context);
            } catch (RuntimeException e) {
                // Each rollback receives the Context returned by the previous one. If a rollback
                // throws, the remaining ones are skipped and its exception replaces e.
                for (Subtask step : done) {
                    context = step.rollback(context);
                }
                // Only RuntimeException triggers rollback; an Error or other Throwable leaves
                // without undoing anything.
                throw e;
            }
        }
        return context;
    }
}

/*
 * Executes inspections at two levels. triggerObjectInspection builds a script context for each
 * target-item pair, holding the parsed arguments, the target under a key chosen by its type, and a
 * fresh Report. It runs the item's compiled script and records the report, or the failure, in
 * ReportCache under the given report id. triggerGlobalInspection walks every object of every type,
 * skips objects that have a schedule row, and starts the inspection task template through
 * TaskRunner with object type, object id and tag id in its context.
 */
package com.veldevel.ocp.inspection.internal;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.TaskRunner;
import com.veldevel.ocp.inspection.entity.InspectionArgumentEntity;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.internal.constant.InspectionConstant;
import com.veldevel.ocp.inspection.internal.model.CompiledScript;
import com.veldevel.ocp.inspection.internal.model.InspectionArgument;
import com.veldevel.ocp.inspection.internal.model.InspectionContext;
import com.veldevel.ocp.inspection.internal.model.InspectionItem;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.inspection.internal.model.InspectionTargetItemPair;
import com.veldevel.ocp.inspection.internal.model.Report;
import com.veldevel.ocp.inspection.internal.script.ScriptEngineInstance;
import com.veldevel.ocp.inspection.internal.targ.InspectionTarget;
import com.veldevel.ocp.inspection.repo.InspectionScheduleRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs the item scripts of an inspection, and starts the global inspection.
 */
@Slf4j
@Component
public class InspectionScheduleManager {

    @Autowired
    private ReportCache reportCache;
    @Autowired
    private InspectionObjectManager objectManager;
    @Autowired
    private InspectionScheduleRepository scheduleRepository;
    @Autowired
    private TaskRunner taskRunner;

    /**
     * Runs each pair in order, on this thread; an item's script is compiled once for all its targets.
     * A pair that fails (target init, script compile, an argument, or the script itself) is recorded
     * as a failed report item and the next pair runs.
     */
    public void triggerObjectInspection(List<InspectionTargetItemPair> pairs, Long reportId) {
        // Keys compare by identity, since InspectionItem defines no equals. Pairs from
        // getInspectionTargetItemPairs share one item object per item, so each script compiles
        // once per call.
        Map<InspectionItem, CompiledScript> compiledScripts = new HashMap<>();
        for (InspectionTargetItemPair pair : pairs) {
            InspectionItem item = pair.getItem();
            InspectionTarget target = pair.getTarget();
            // The report is created before the try, so a failure at any later step can still be
            // recorded for this item and target name.
            Report report = new Report(reportId, item.getId(), target.getName());
            try {
                // init is called for every pair, including targets already used by an earlier
                // pair.
                target.init();
                InspectionContext context = new InspectionContext();
                context.setArguments(parseArguments(item));
                // The script reaches the target under a key chosen by its type, and reaches the
                // Report under a fixed key; that same Report object is what gets stored
                // afterwards.
                context.put(scriptObjectKey(target), target);
                context.put(InspectionConstant.SCRIPT_OBJECT_REPORT, report);
                // computeIfAbsent stores nothing when compiling throws, so the next pair of the
                // same item tries to compile again.
                compiledScripts.computeIfAbsent(item, i -> ScriptEngineInstance.fromValue(i.getScript().getLanguage())
                    .instance().compile(i.getScript()))
                    .call(context);
            } catch (Exception e) {
                log.warn("inspection item {} failed on target {}: {}", item.getId(), target.getName(),
                    e.getMessage(), e);
                // The continue skips updateReport, so a failed pair is recorded only as a failed
                // report item.
                reportCache.updateFailedReportItem(reportId, item, report);
                continue;
            }
            reportCache.updateReport(reportId, item, report);
        }
    }

    /**
     * Runs the InspectionTask template for every object of every type that has no schedule of its
     * own. One object's failure is logged and the others still run.
     */
    public void triggerGlobalInspection(Long tagId) {
        for (InspectionObjectType objectType : InspectionObjectType.values()) {
            for (InspectionObj obj : objectManager.listObjectOf(objectType)) {
                // Any schedule row for the object skips it, whatever that schedule's state,
                // because the lookup filters only on type and id.
                if (scheduleRepository.findDistinctFirstByObjectTypeAndObjectId(objectType, obj.getId())
                    .isPresent()) {
                    continue;
                }
                // A fresh Context for each object carries type, id and tag id as strings, for
                // example OB_TENANT, "42" and "7".
                Context context = new Context();
                context.put(InspectionConstant.INSPECTION_OBJECT_TYPE_KEY, objectType.name());
                context.put(InspectionConstant.INSPECTION_OBJECT_ID_KEY, obj.getId().toString());
                // tagId must be non-null: toString runs outside the try, so a null tag ends the
                // whole loop at the first unscheduled object.
                context.put(InspectionConstant.INSPECTION_TAG_ID_KEY, tagId.toString());
                try {
                    taskRunner.run(InspectionConstant.INSPECTION_TASK_TEMPLATE, context);
                } catch (Exception e) {
                    log.error("inspection of {}:{} with tag {} failed", objectType, obj.getId(), tagId, e);
                }
            }
        }
    }

    /**
     * A blank argument value falls back to its parameter's default; optional arguments left blank
     * are not passed.
     */
    private List<InspectionArgument> parseArguments(InspectionItem item) {
        // The item's argument order is kept, and any argument for which InspectionArgument.of
        // returns null is dropped.
        return item.getArguments().stream()
            .map(this::parseArgument)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    private InspectionArgument parseArgument(InspectionArgumentEntity arg) {
        // defaultIfBlank treats null, empty and whitespace-only values as blank; for example, a
        // value of "  " with default "10" passes "10".
        return InspectionArgument.of(arg.param.name, StringUtils.defaultIfBlank(arg.value, arg.param.defaultValue),
            arg.param.type, arg.param.validation, arg.param.required);
    }

    private static String scriptObjectKey(InspectionTarget target) {
        // Both tenant types share one key, so a script sees a tenant the same way in either mode.
        // The switch has no default, so a new target type without a case here fails to compile.
        return switch (target.getTargetType()) {
            case HOST -> InspectionConstant.SCRIPT_OBJECT_HOST;
            case OB_CLUSTER -> InspectionConstant.SCRIPT_OBJECT_OB;
            case MYSQL_TENANT, ORACLE_TENANT -> InspectionConstant.SCRIPT_OBJECT_TENANT;
            case OB_PROXY -> InspectionConstant.SCRIPT_OBJECT_OB_PROXY;
            case OB_PROXY_CLUSTER -> InspectionConstant.SCRIPT_OBJECT_OB_PROXY_CLUSTER;
        };
    }
}

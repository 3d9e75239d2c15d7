/*
 * Runs a scheduled inspection of one object. init reads the object type, object id, tag id and
 * task instance id from the context and fetches the manager beans. run then loads the object,
 * builds its targets, finds its active items for the tag, and pairs them. It creates a new object
 * report sized by the pair count, stores the encoded item list on it, hands the pairs to the
 * schedule manager, and marks the report SUCCESSFUL. getItemList produces that encoding and is
 * shared with InspectionManualTask.
 */
package com.veldevel.ocp.inspection.internal.task;

import com.veldevel.ocp.common.util.StringUtils;
import com.veldevel.ocp.core.exception.IllegalArgumentException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionState;
import com.veldevel.ocp.inspection.enums.InspectionTaskState;
import com.veldevel.ocp.inspection.internal.InspectionItemManager;
import com.veldevel.ocp.inspection.internal.InspectionObjectManager;
import com.veldevel.ocp.inspection.internal.InspectionObjectReportManager;
import com.veldevel.ocp.inspection.internal.InspectionScheduleManager;
import com.veldevel.ocp.inspection.internal.InspectionTargetFactory;
import com.veldevel.ocp.inspection.internal.constant.InspectionConstant;
import com.veldevel.ocp.inspection.internal.model.InspectionItem;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.inspection.internal.model.InspectionTargetItemPair;
import com.veldevel.ocp.inspection.internal.targ.InspectionTarget;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class InspectionTask implements Subtask {

    /**
     * Per-run state filled by init; run calls init before touching any of these.
     */
    private InspectionScheduleManager scheduleManager;
    private InspectionObjectType objectType;
    private Long objectId;
    private Long tagId;
    private InspectionObjectManager objectManager;
    private InspectionTargetFactory targetFactory;
    private InspectionItemManager itemManager;
    private InspectionObjectReportManager objectReportManager;
    private Long taskInstanceId;

    @Override
    public String getName() {
        return InspectionConstant.INSPECTION_TASK_NAME;
    }

    @Override
    public int getDefaultTimeout() {
        return 7200;
    }

    @Override
    public Context run(Context context) {
        // Stays null until initObjectReport returns, so failures before the report exists are
        // rethrown with no state update.
        Long reportId = null;
        try {
            init(context);
            log.info("inspect object {}:{} with tag {}", objectType, objectId, tagId);
            // get inspection object
            InspectionObj obj = objectManager.getObject(objectType, objectId).orElseThrow(() ->
                new IllegalArgumentException(ErrorCodes.COMMON_NOT_FOUND, objectType, objectId));
            // build/filter targets
            List<InspectionTarget> targets = targetFactory.buildFrom(obj);
            // get items
            List<InspectionItem> items = itemManager.findAllItemsBy(obj, tagId, InspectionState.ACTIVE);
            // map targets to items
            List<InspectionTargetItemPair> pairs = itemManager.getInspectionTargetItemPairs(targets, items);
            log.info("init inspection report");
            // The pair count is given when the report is created, so no separate total update
            // follows, unlike the manual task.
            reportId = objectReportManager.initObjectReport(obj, tagId, taskInstanceId, pairs.size());
            String itemList = getItemList(items);
            objectReportManager.updateItemsList(reportId, itemList);
            scheduleManager.triggerObjectInspection(pairs, reportId);
            objectReportManager.updateReportState(reportId, InspectionTaskState.SUCCESSFUL);
        } catch (Exception e) {
            // Only a report that was created gets marked FAILED; the exception is rethrown either
            // way.
            if (reportId != null) {
                objectReportManager.updateReportState(reportId, InspectionTaskState.FAILED);
            }
            throw e;
        }
        return context;
    }

    @Override
    public Context rollback(Context context) {
        return context;
    }

    @Override
    public void cancel() {

    }

    private void init(Context context) {
        this.objectType =
            InspectionObjectType.valueOf(context.get(InspectionConstant.INSPECTION_OBJECT_TYPE_KEY));
        this.objectId = Long.valueOf(context.get(InspectionConstant.INSPECTION_OBJECT_ID_KEY));
        this.tagId = Long.valueOf(context.get(InspectionConstant.INSPECTION_TAG_ID_KEY));
        // Read with getLong instead of being parsed from a string like the other keys; it links
        // the new report to this task instance.
        this.taskInstanceId = context.getLong(ContextKey.TASK_INSTANCE_ID);

        this.objectReportManager = BeanUtils.getBean(InspectionObjectReportManager.class);
        this.scheduleManager = BeanUtils.getBean(InspectionScheduleManager.class);
        this.objectManager = BeanUtils.getBean(InspectionObjectManager.class);
        this.targetFactory = BeanUtils.getBean(InspectionTargetFactory.class);
        this.itemManager = BeanUtils.getBean(InspectionItemManager.class);
    }

    /**
     * Joins item ids with commas, then appends "|" and the comma-joined non-null config ids if
     * there are any. With ids 3 and 5 and config ids null and 9 the result is "3,5|9"; with no
     * config ids it is "3,5"; an empty list gives "-1".
     */
    public static String getItemList(List<InspectionItem> items) {
        String itemList = items.stream().map(i -> i.getId().toString()).collect(Collectors.joining(","));
        String configList = items.stream().filter(i -> i.getConfigId() != null).map(i -> i.getConfigId().toString())
                .collect(Collectors.joining(","));
        if (StringUtils.isNotBlank(configList)) {
            itemList = itemList + "|" + configList;
        }
        // Only an empty list leaves this blank, because every id string is non-empty, and "-1" is
        // returned in place of an empty string.
        if (StringUtils.isBlank(itemList)) {
            itemList = "-1";
        }

        return itemList;
    }
}

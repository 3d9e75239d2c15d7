/*
 * Runs an inspection for one object against a report that already exists. It reads the object
 * type, object id, tag id and report id from the context, loads the object, its active items for
 * the tag and its targets, and pairs targets with items. It then records the item list and pair
 * count on the report, hands the pairs to the schedule manager, and marks the report SUCCESSFUL. A
 * failure marks the report FAILED when the report id was already read, and is rethrown.
 */
package com.veldevel.ocp.inspection.internal.task;

import com.veldevel.ocp.core.exception.IllegalArgumentException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.task.common.Context;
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

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class InspectionManualTask implements Subtask {

    private InspectionObjectManager objectManager;
    private InspectionTargetFactory targetFactory;
    private InspectionItemManager itemManager;
    private InspectionObjectReportManager objectReportManager;
    private InspectionScheduleManager scheduleManager;

    @Override
    public String getName() {
        return InspectionConstant.MANUAL_INSPECTION_TASK_NAME;
    }

    @Override
    public int getDefaultTimeout() {
        return 7200;
    }

    @Override
    public Context run(Context context) {
        // Declared outside the try so the catch can tell whether the report id was read before the
        // failure.
        Long reportId = null;
        try {
            // valueOf throws if the context value names no InspectionObjectType constant.
            InspectionObjectType objectType =
                    InspectionObjectType.valueOf(context.get(InspectionConstant.INSPECTION_OBJECT_TYPE_KEY));
            Long objectId = Long.valueOf(context.get(InspectionConstant.INSPECTION_OBJECT_ID_KEY));
            Long tagId = Long.valueOf(context.get(InspectionConstant.INSPECTION_TAG_ID_KEY));
            // The report id comes from the context rather than being created here, so the total
            // item count must be written separately below.
            reportId = Long.valueOf(context.get(InspectionConstant.INSPECTION_REPORT_ID));
            init();
            log.info("inspect object {}:{} with tag {}", objectType, objectId, tagId);
            // get inspection object
            InspectionObj obj = objectManager.getObject(objectType, objectId).orElseThrow(() ->
                    new IllegalArgumentException(ErrorCodes.COMMON_NOT_FOUND, objectType, objectId));
            // get items
            List<InspectionItem> items = itemManager.findAllItemsBy(obj, tagId, InspectionState.ACTIVE);
            // build/filter targets
            List<InspectionTarget> targets = targetFactory.buildFrom(obj);
            // map targets to items
            List<InspectionTargetItemPair> pairs = itemManager.getInspectionTargetItemPairs(targets, items);
            // Reuses InspectionTask's encoding; e.g. item ids 3 and 5 with config id 9 give
            // "3,5|9".
            String itemList = InspectionTask.getItemList(items);
            objectReportManager.updateItemsList(reportId, itemList);
            // The total written is the pair count, not items.size().
            objectReportManager.updateTotalItemCount(reportId, pairs.size());
            scheduleManager.triggerObjectInspection(pairs, reportId);
            // Reached only if triggerObjectInspection returns without throwing.
            objectReportManager.updateReportState(reportId, InspectionTaskState.SUCCESSFUL);
        } catch (Exception e) {
            log.error("InspectionManualTask inspection error: ", e);
            if (reportId != null) {
                objectReportManager.updateReportState(reportId, InspectionTaskState.FAILED);
            }
            // Rethrown after the FAILED state is written, so the error still reaches the caller of
            // run.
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

    /**
     * Beans are fetched on each run; all five fields must be set before the managers are used.
     */
    private void init() {
        this.objectManager = BeanUtils.getBean(InspectionObjectManager.class);
        this.targetFactory = BeanUtils.getBean(InspectionTargetFactory.class);
        this.itemManager = BeanUtils.getBean(InspectionItemManager.class);
        this.objectReportManager = BeanUtils.getBean(InspectionObjectReportManager.class);
        this.scheduleManager = BeanUtils.getBean(InspectionScheduleManager.class);
    }
}

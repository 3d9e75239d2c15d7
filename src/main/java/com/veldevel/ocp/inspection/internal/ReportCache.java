/*
 * Declares how inspection reports are stored and updated for one inspected object. A report is
 * created for an object, tag and task, and gets an id back. Later calls use that id to record item
 * results and failures, counts, the item list and the task. The latest report can be found by
 * object and tag.
 */
package com.veldevel.ocp.inspection.internal;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionTaskState;
import com.veldevel.ocp.inspection.internal.model.InspectionItem;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.inspection.internal.model.InspectionReport;
import com.veldevel.ocp.inspection.internal.model.Report;

public interface ReportCache {

    InspectionReport findLatestReport(InspectionObjectType objectType, Long objectId, Long tagId);

    Long initObjectReport(InspectionObj obj, Long tagId, Long taskId, int itemCount);

    void updateReport(Long reportId, InspectionItem item, Report report);

    void updateTaskId(Long reportId, Long taskId);
    void updateTotalItemCount(Long reportId, int itemCount);

    void updateItemsList(Long reportId, String items);

    void updateReportFailed(Long reportId, InspectionTaskState failed);

    void updateFailedReportItem(Long reportId, InspectionItem item, Report failedReport);
}

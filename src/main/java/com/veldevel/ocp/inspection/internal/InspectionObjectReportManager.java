/*
 * Delegates an inspection task's report lifecycle to ReportCache and keeps no state of its own.
 * initObjectReport returns the report id, which the update methods take afterwards to record the
 * item list, the total item count and the task state. Reads go per tag to the cache's latest
 * report.
 */
package com.veldevel.ocp.inspection.internal;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionTaskState;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.inspection.internal.model.InspectionReport;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Report bookkeeping of the inspection tasks, handed on to the ReportCache.
 */
@Component
public class InspectionObjectReportManager {

    @Autowired
    private ReportCache reportCache;

    public Long initObjectReport(InspectionObj obj, Long tagId, Long taskId, int itemCount) {
        return reportCache.initObjectReport(obj, tagId, taskId, itemCount);
    }

    public void updateItemsList(Long reportId, String items) {
        reportCache.updateItemsList(reportId, items);
    }

    public void updateTotalItemCount(Long reportId, int itemCount) {
        reportCache.updateTotalItemCount(reportId, itemCount);
    }

    public void updateReportState(Long reportId, InspectionTaskState state) {
        // The state is forwarded unchanged to ReportCache.updateReportFailed, whatever its value.
        reportCache.updateReportFailed(reportId, state);
    }

    /**
     * The latest report of the object for each tag; tags without a report are left out.
     */
    public List<InspectionReport> getObjectLatestReport(InspectionObjectType objectType, Long objectId,
        List<Long> tagIds) {
        // The result keeps the order of tagIds and may be shorter than it; an empty tagIds list
        // gives an empty result.
        return tagIds.stream()
            .map(tagId -> reportCache.findLatestReport(objectType, objectId, tagId))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
    }
}

/*
 * Declares the report operations: paged overviews, a single report, the latest item results and
 * aggregates, and cleanup of reports by age or by id.
 */
package com.veldevel.ocp.inspection;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionTaskState;
import com.veldevel.ocp.inspection.model.InspectionReport;
import com.veldevel.ocp.inspection.model.InspectionReportAggrInfo;
import com.veldevel.ocp.inspection.model.InspectionReportItem;
import com.veldevel.ocp.inspection.model.InspectionReportOverview;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface InspectionReportService {

    /**
     * Takes objectTypes, tags and taskStates as lists of allowed values and name as free text, and
     * returns one Spring Data Page shaped by pageable.
     */
    Page<InspectionReportOverview> listInspectionReportOverview(List<InspectionObjectType> objectTypes,
        List<Long> tags, List<InspectionTaskState> taskStates, String name, Pageable pageable);

    InspectionReport getInspectionReportById(Long reportId);

    List<InspectionReportItem> getLatestReportItemByItemId(Long itemId);

    /**
     * days is an Integer count of days, and reports older than that many days are what it targets.
     */
    void cleanupInspectionReportBeforeDays(Integer days);

    void cleanupInspectionReportById(Long reportId);

    /**
     * Aggregates are requested per object type, tag and object; getInspectionItemResult narrows
     * the same request to one item.
     */
    List<InspectionReportAggrInfo> getLatestReportItemInfo(InspectionObjectType objectType, Long tagId,
        Long objectId);

    List<InspectionReportAggrInfo> getInspectionItemResult(Long itemId, InspectionObjectType objectType,
        Long objectId, Long tagId);
}

/*
 * Declares a paged overview of inspection objects of one type, filtered by ids, schedule states
 * and names.
 */
package com.veldevel.ocp.inspection;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionScheduleState;
import com.veldevel.ocp.inspection.model.InspectionObjectOverview;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface InspectionObjectService {

    /**
     * Filters on both the object's name and its parent's name; pageable sets page size and sort.
     */
    Page<InspectionObjectOverview> listInspectionObjectOverview(InspectionObjectType objectType, List<Long> objectIds,
        List<InspectionScheduleState> scheduleStates, String name, String parentName, Pageable pageable);
}

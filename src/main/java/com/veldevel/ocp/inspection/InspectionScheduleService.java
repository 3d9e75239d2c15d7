package com.veldevel.ocp.inspection;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;

public interface InspectionScheduleService {

    /**
     * Deletes the schedule of the object, if it has one.
     */
    void deleteObjectSchedule(InspectionObjectType objectType, Long objectId);
}

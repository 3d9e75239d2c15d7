/*
 * Deletes an object's inspection schedule through the repository's derived delete. It runs in one
 * transaction that rolls back on any exception, checked ones included.
 */
package com.veldevel.ocp.inspection.service;

import com.veldevel.ocp.inspection.InspectionScheduleService;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.repo.InspectionScheduleRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class InspectionScheduleServiceImpl implements InspectionScheduleService {

    @Autowired
    private InspectionScheduleRepository scheduleRepository;

    /**
     * Deletes the object's schedule rows together with their rules.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteObjectSchedule(InspectionObjectType objectType, Long objectId) {
        // The derived delete depends on this method's transaction; when no rows match, it deletes
        // nothing and does not fail.
        scheduleRepository.deleteByObjectTypeAndObjectId(objectType, objectId);
    }
}

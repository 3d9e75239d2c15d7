/*
 * Finds an object's inspection schedule by object type and id, or the global schedule, and deletes
 * an object's schedules.
 */
package com.veldevel.ocp.inspection.repo;

import com.veldevel.ocp.inspection.entity.InspectionScheduleEntity;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface InspectionScheduleRepository extends JpaRepository<InspectionScheduleEntity, Long> {

    Optional<InspectionScheduleEntity> findDistinctFirstByObjectTypeAndObjectId(InspectionObjectType objectType,
        Long objectId);

    /**
     * The global schedule is the row whose object type and object id are both null.
     */
    @Query("select s from InspectionScheduleEntity s where s.objectType is null and s.objectId is null")
    Optional<InspectionScheduleEntity> findGlobalSchedule();

    /**
     * A derived delete loads the matching entities and removes them one by one, so it needs an
     * active transaction, which InspectionScheduleServiceImpl opens.
     */
    void deleteByObjectTypeAndObjectId(InspectionObjectType objectType, Long objectId);
}

/*
 * Reads inspection reports: the latest by start time or per object and tag, a filtered list with
 * the newest first, ids of old reports by tag config type, and a single row locked for update. The
 * filtered list goes through a default method. It turns each null or empty list into a true "any"
 * flag plus a one-element placeholder list, because the JPQL IN clause needs a non-empty
 * collection. When the flag is true, the placeholder cannot change the result.
 */
package com.veldevel.ocp.inspection.repo;

import com.veldevel.ocp.inspection.entity.InspectionReportEntity;
import com.veldevel.ocp.inspection.entity.InspectionTagEntity;
import com.veldevel.ocp.inspection.enums.InspectionConfigType;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionTaskState;

import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import jakarta.persistence.LockModeType;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;

public interface InspectionReportRepository extends JpaRepository<InspectionReportEntity, Long> {

    /**
     * Picks the report with the latest startTime; if two reports share that time, which one is
     * returned is not fixed. The tag is matched as an entity, so the caller passes a loaded tag.
     */
    Optional<InspectionReportEntity> findFirstByObjectTypeAndObjectIdAndTagOrderByStartTimeDesc(
        InspectionObjectType objectType, Long objectId, InspectionTagEntity tag);

    /**
     * The latest report of each object of the type for the tag; a null objectId means all objects.
     */
    @Query(nativeQuery = true, value = "select r.* from inspection_report r where r.object_type = :objectType"
        + " and r.tag_id = :tagId and (:objectId is null or r.object_id = :objectId)"
        + " and r.id = (select max(l.id) from inspection_report l where l.object_type = r.object_type"
        + " and l.tag_id = r.tag_id and l.object_id = r.object_id)")
    List<InspectionReportEntity> findLatestByObjectTypeAndTagAndObjectId(String objectType, Long tagId,
        Long objectId);

    /**
     * Null or empty filters mean no filter; name matches a part of the object name.
     */
    default List<InspectionReportEntity> findAllBy(List<InspectionObjectType> objectTypes, List<Long> tags,
        List<InspectionTaskState> taskStates, String name) {
        // Example: objectTypes null, tags [3], taskStates empty and name "db" give anyType true
        // with [HOST], anyTag false with [3], anyState true with [RUNNING], and the pattern
        // "%db%"; only the tag and name filters apply.
        return findAllBy(isEmpty(objectTypes), nonEmpty(objectTypes, InspectionObjectType.HOST), isEmpty(tags),
            nonEmpty(tags, 0L), isEmpty(taskStates), nonEmpty(taskStates, InspectionTaskState.RUNNING),
            name == null ? null : "%" + name + "%");
    }

    /**
     * Orders the newest first by id, not by start time.
     */
    @Query("select r from InspectionReportEntity r where (:anyType = true or r.objectType in :objectTypes)"
        + " and (:anyTag = true or r.tag.id in :tags) and (:anyState = true or r.taskState in :taskStates)"
        + " and (:name is null or r.objectName like :name) order by r.id desc")
    List<InspectionReportEntity> findAllBy(boolean anyType, Collection<InspectionObjectType> objectTypes,
        boolean anyTag, Collection<Long> tags, boolean anyState, Collection<InspectionTaskState> taskStates,
        String name);

    /**
     * Ids of the reports of tags with the config type that started before the time.
     */
    @Query("select r.id from InspectionReportEntity r where r.tag.configType = :configType and r.startTime < :before")
    Set<Long> findIdBefore(OffsetDateTime before, InspectionConfigType configType);

    /**
     * Holds a pessimistic write lock on the row until the enclosing transaction ends, so
     * concurrent updates of one report run one after another; it must be called inside a
     * transaction.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    @Query("select r from InspectionReportEntity r where r.id = :id")
    Optional<InspectionReportEntity> findByIdForUpdate(Long id);

    /**
     * Treats null the same as an empty collection, so callers need not tell the two apart.
     */
    private static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    /**
     * Returns a non-empty collection unchanged; otherwise returns an immutable one-element list
     * whose placeholder only has to have the right type.
     */
    private static <T> Collection<T> nonEmpty(Collection<T> values, T placeholder) {
        return isEmpty(values) ? List.of(placeholder) : values;
    }
}

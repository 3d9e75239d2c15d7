package com.veldevel.ocp.inspection.repo;

import com.veldevel.ocp.inspection.entity.InspectionItemEntity;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionState;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface InspectionItemRepository extends JpaRepository<InspectionItemEntity, Long> {

    /**
     * Null or empty filters mean no filter; name matches a part of the item's name; an item matches
     * version when version lies between its min and max version (a null bound is open). Items are
     * the same for every object, so objectId selects nothing here: the caller lays the object's own
     * configs over the result.
     */
    default Page<InspectionItemEntity> findAllBy(String name, Long objectId, List<Long> tags, Boolean isAbandon,
        InspectionObjectType objectType, List<InspectionTargetType> targetTypes, List<InspectionState> states,
        Integer version, Pageable pageable) {
        return findAllBy(name == null ? null : "%" + name + "%", isEmpty(tags), nonEmpty(tags, 0L), isAbandon,
            objectType, isEmpty(targetTypes), nonEmpty(targetTypes, InspectionTargetType.HOST), isEmpty(states),
            nonEmpty(states, InspectionState.ACTIVE), version, pageable);
    }

    @Query("select i from InspectionItemEntity i where (:name is null or i.name like :name)"
        + " and (:anyTag = true or i.id in (select i2.id from InspectionItemEntity i2 join i2.tags t"
        + " where t.id in :tags))"
        + " and (:isAbandon is null or i.isAbandon = :isAbandon)"
        + " and (:objectType is null or i.objectType = :objectType)"
        + " and (:anyTargetType = true or i.targetType in :targetTypes)"
        + " and (:anyState = true or i.state in :states)"
        + " and (:version is null or ((i.minVersion is null or i.minVersion <= :version)"
        + " and (i.maxVersion is null or i.maxVersion >= :version)))")
    Page<InspectionItemEntity> findAllBy(String name, boolean anyTag, Collection<Long> tags, Boolean isAbandon,
        InspectionObjectType objectType, boolean anyTargetType, Collection<InspectionTargetType> targetTypes,
        boolean anyState, Collection<InspectionState> states, Integer version, Pageable pageable);

    default List<InspectionItemEntity> findAllWhereIdIn(Collection<Long> ids) {
        return findAllById(ids);
    }

    private static boolean isEmpty(Collection<?> values) {
        return values == null || values.isEmpty();
    }

    /**
     * A list for an unused IN filter: JPQL cannot bind an empty list.
     */
    private static <T> Collection<T> nonEmpty(Collection<T> values, T placeholder) {
        return isEmpty(values) ? List.of(placeholder) : values;
    }
}

/*
 * Looks up per-object item configs by object type, object id and abandon flag, and loads configs
 * by a set of ids.
 */
package com.veldevel.ocp.inspection.repo;

import com.veldevel.ocp.inspection.entity.InspectionItemConfigEntity;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface InspectionItemConfigRepository extends JpaRepository<InspectionItemConfigEntity, Long> {

    List<InspectionItemConfigEntity> findAllByObjectTypeAndObjectIdAndIsAbandon(InspectionObjectType objectType,
        Long objectId, boolean isAbandon);

    /**
     * Returns at most one config; with no order clause, which one is returned when several rows
     * match is not fixed.
     */
    Optional<InspectionItemConfigEntity> findDistinctFirstByItemIdAndObjectTypeAndObjectIdAndIsAbandon(Long itemId,
        InspectionObjectType objectType, Long objectId, boolean isAbandon);

    /**
     * Delegates to findAllById; ids with no matching row are left out of the result instead of
     * raising an error.
     */
    default List<InspectionItemConfigEntity> findAllWhereIdIn(Collection<Long> ids) {
        return findAllById(ids);
    }
}

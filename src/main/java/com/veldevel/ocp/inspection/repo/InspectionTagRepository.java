/*
 * Lists every tag id, and the tags of one item, both in ascending id order.
 */
package com.veldevel.ocp.inspection.repo;

import com.veldevel.ocp.inspection.entity.InspectionTagEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

public interface InspectionTagRepository extends JpaRepository<InspectionTagEntity, Long> {

    /**
     * Returns only ids, in ascending order, without loading the tag entities.
     */
    @Query("select t.id from InspectionTagEntity t order by t.id")
    List<Long> findAllId();

    /**
     * The tags of an item.
     */
    @Query("select t from InspectionItemEntity i join i.tags t where i.id = :itemId order by t.id")
    List<InspectionTagEntity> findAllBy(Long itemId);
}

package com.veldevel.ocp.inspection.repo;

import com.veldevel.ocp.inspection.entity.InspectionReportItemEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface InspectionReportItemRepository extends JpaRepository<InspectionReportItemEntity, Long> {

    List<InspectionReportItemEntity> findAllByReportId(Long reportId);

    /**
     * The values of the item in the latest report that ran it.
     */
    @Query(nativeQuery = true, value = "select i.* from inspection_report_item i where i.item_id = :itemId"
        + " and i.report_id = (select max(l.report_id) from inspection_report_item l where l.item_id = :itemId)"
        + " order by i.id")
    List<InspectionReportItemEntity> findLatestReportItemByItemId(Long itemId);

    /**
     * The values of the item in the reports of the object for the tag, the latest report first; a
     * null objectId means all objects of the type.
     */
    @Query(nativeQuery = true, value = "select i.* from inspection_report_item i"
        + " join inspection_report r on r.id = i.report_id where i.item_id = :itemId"
        + " and r.object_type = :objectType and (:objectId is null or r.object_id = :objectId)"
        + " and r.tag_id = :tagId order by r.id desc, i.id")
    List<InspectionReportItemEntity> findAllByItemIdAndObjectTypeAndObjectIdAndTagId(Long itemId, String objectType,
        Long objectId, Long tagId);

    @Modifying
    @Transactional
    @Query("delete from InspectionReportItemEntity i where i.reportId = :reportId")
    void deleteAllByReportId(Long reportId);
}

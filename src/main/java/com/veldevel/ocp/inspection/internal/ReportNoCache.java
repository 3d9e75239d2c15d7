/*
 * Stores inspection reports directly in the database through the report and report-item
 * repositories, with no in-memory layer. initObjectReport inserts a RUNNING report with zeroed
 * counters and returns its id. Later calls for that id update the task id, total count, item list
 * or state, or record item results. updateReport and updateFailedReportItem each count one
 * finished item, raise risk counters and write item rows inside one transaction. findLatestReport
 * reads back the newest report for an object and tag and rebuilds the inspected object from the
 * JSON stored at creation.
 */
package com.veldevel.ocp.inspection.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.veldevel.ocp.common.json.JacksonFactory;
import com.veldevel.ocp.common.util.StringUtils;
import com.veldevel.ocp.core.exception.NotFoundException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.inspection.entity.InspectionReportEntity;
import com.veldevel.ocp.inspection.entity.InspectionReportItemEntity;
import com.veldevel.ocp.inspection.entity.InspectionTagEntity;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionTaskState;
import com.veldevel.ocp.inspection.internal.constant.InspectionErrorMessage;
import com.veldevel.ocp.inspection.internal.model.InspectionItem;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.inspection.internal.model.InspectionReport;
import com.veldevel.ocp.inspection.internal.model.Report;
import com.veldevel.ocp.inspection.internal.model.Tag;
import com.veldevel.ocp.inspection.repo.InspectionReportItemRepository;
import com.veldevel.ocp.inspection.repo.InspectionReportRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ReportNoCache implements ReportCache {

    /**
     * Writes InspectionObj into objectInfo and parses it back in convert(JsonNode), so the field
     * names read there must match what writeValueAsString produces.
     */
    private ObjectMapper mapper = JacksonFactory.jsonMapper();

    @Autowired
    private InspectionReportRepository reportRepository;
    @Autowired
    private InspectionReportItemRepository reportItemRepository;

    @Override
    public InspectionReport findLatestReport(InspectionObjectType objectType, Long objectId, Long tagId) {
        // The tag is matched through an entity that carries only its id; ordering by startTime
        // descending and taking the first row yields the newest report.
        Optional<InspectionReportEntity> reportOpt = reportRepository
            .findFirstByObjectTypeAndObjectIdAndTagOrderByStartTimeDesc(objectType, objectId,
                InspectionTagEntity.builder().id(tagId).build());
        // Gives null, not an empty Optional, when the object has no report for this tag.
        return reportOpt.map(this::convert).orElse(null);
    }

    @Override
    public Long initObjectReport(InspectionObj obj, Long tagId, Long taskId, int totalCount) {
        InspectionReportEntity report;
        try {
            // Counters start at zero, itemCount takes the caller's total, and items holds the
            // string "-1" until updateItemsList overwrites it.
            report = InspectionReportEntity.builder()
                .objectType(obj.getObjectType())
                .objectName(obj.getName())
                .objectId(obj.getId())
                .objectInfo(mapper.writeValueAsString(obj))
                .taskState(InspectionTaskState.RUNNING)
                .tag(InspectionTagEntity.builder().id(tagId).build())
                .itemCount(totalCount)
                .items("-1")
                .taskId(taskId)
                .finishedCount(0)
                .lowRiskCount(0)
                .mediumRiskCount(0)
                .highRiskCount(0)
                .build();
        } catch (JsonProcessingException e) {
            // A serialization failure is rethrown unchecked before anything is saved, so no report
            // row is created.
            throw new RuntimeException("can not convert inspection obj", e);
        }
        // saveAndFlush forces the insert now so the generated id can be returned to the caller.
        return reportRepository.saveAndFlush(report).getId();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateReport(Long reportId, InspectionItem item, Report report) {
        List<InspectionReportItemEntity> reportItemEntities = new ArrayList<>();
        // Read through findByIdForUpdate inside the transaction because the counters are read,
        // incremented and written back here; an unknown id throws NotFoundException and nothing is
        // written.
        InspectionReportEntity reportEntity = reportRepository.findByIdForUpdate(reportId).orElseThrow(
            () -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND, "InspectionReport", reportId));
        int finishedCount = reportEntity.getFinishedCount();
        // Each call counts as one finished item however many wrappers the report holds; a report
        // with three wrappers adds 1 to finishedCount but can add up to 3 to the risk counters.
        finishedCount++;
        reportEntity.setFinishedCount(finishedCount);
        for (Report.ReportItemWrapper reportItem : report.reportItems) {
            // A present value is stored twice, raw and formatted by buildValue, and its risk level
            // comes from item.mapToRiskLevel.
            if (reportItem.value != null) {
                InspectionReportItemEntity reportItemEntity = InspectionReportItemEntity.builder()
                    .reportId(reportId)
                    .key(reportItem.key)
                    .target(buildTargetName(reportItem, report.getTarget()))
                    .itemId(report.getItemId())
                    .rawValue(reportItem.value)
                    .value(buildValue(reportItem))
                    .level(item.mapToRiskLevel(reportItem.value))
                    .build();
                reportItemEntities.add(reportItemEntity);
                // mapToRiskLevel can give null, and switching on a null enum throws
                // NullPointerException, so such items are saved without touching any counter.
                if (reportItemEntity.getLevel() != null) {
                    updateRiskLevelCount(reportEntity, reportItemEntity);
                }
            } else {
                // value could not be queried, record it at the highest risk level
                InspectionReportItemEntity reportItemEntity = InspectionReportItemEntity.builder()
                    .reportId(reportId)
                    .target(buildTargetName(reportItem, report.getTarget()))
                    .itemId(report.getItemId())
                    .value(InspectionErrorMessage.CANNOT_QUERY)
                    .rawValue(InspectionErrorMessage.CANNOT_QUERY)
                    .level(item.getHighestRiskLevel())
                    .build();
                reportItemEntities.add(reportItemEntity);
                updateRiskLevelCount(reportEntity, reportItemEntity);
            }
        }
        // The report row is saved before the item rows; since both run in one transaction, a
        // failure in saveAll also rolls back the counter changes.
        reportRepository.saveAndFlush(reportEntity);
        reportItemRepository.saveAll(reportItemEntities);
    }

    @Override
    public void updateTaskId(Long reportId, Long taskId) {
        // Plain findById with no transaction or lock, since only the task id is overwritten.
        InspectionReportEntity reportEntity = reportRepository.findById(reportId).orElseThrow(
            () -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND, "InspectionReport", reportId));
        reportEntity.setTaskId(taskId);
        reportRepository.saveAndFlush(reportEntity);
    }

    @Override
    public void updateTotalItemCount(Long reportId, int totalItemCount) {
        InspectionReportEntity reportEntity = reportRepository.findById(reportId).orElseThrow(
            () -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND, "InspectionReport", reportId));
        reportEntity.setItemCount(totalItemCount);
        reportRepository.saveAndFlush(reportEntity);
    }

    @Override
    public void updateItemsList(Long reportId, String itemsList) {
        InspectionReportEntity reportEntity = reportRepository.findById(reportId).orElseThrow(
            () -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND, "InspectionReport", reportId));
        reportEntity.setItems(itemsList);
        reportRepository.saveAndFlush(reportEntity);
    }

    @Override
    public void updateReportFailed(Long reportId, InspectionTaskState state) {
        // Stores whatever state the caller passes; the method does not restrict it to a failure
        // state.
        InspectionReportEntity reportEntity = reportRepository.findById(reportId).orElseThrow(
            () -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND, "InspectionReport", reportId));
        reportEntity.setTaskState(state);
        reportRepository.saveAndFlush(reportEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateFailedReportItem(Long reportId, InspectionItem item, Report report) {
        // Like updateReport but for a whole item that gave no result: it adds one finished item
        // and one row with CANNOT_QUERY at the highest risk level, its target has no modifier and
        // its key is left unset.
        InspectionReportEntity reportEntity = reportRepository.findByIdForUpdate(reportId).orElseThrow(
            () -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND, "InspectionReport", reportId));
        int finishedCount = reportEntity.getFinishedCount();
        finishedCount++;
        reportEntity.setFinishedCount(finishedCount);
        // item could not be queried, record it at the highest risk level
        InspectionReportItemEntity reportItemEntity = InspectionReportItemEntity.builder()
            .reportId(reportId)
            .target(report.getTarget())
            .itemId(report.getItemId())
            .value(InspectionErrorMessage.CANNOT_QUERY)
            .rawValue(InspectionErrorMessage.CANNOT_QUERY)
            .level(item.getHighestRiskLevel())
            .build();
        updateRiskLevelCount(reportEntity, reportItemEntity);
        reportRepository.saveAndFlush(reportEntity);
        reportItemRepository.saveAndFlush(reportItemEntity);
    }

    /**
     * Only LOW, MEDIUM and HIGH raise a counter; any other level is ignored. The level must not be
     * null, since switching on a null enum throws NullPointerException.
     */
    private void updateRiskLevelCount(InspectionReportEntity reportEntity,
        InspectionReportItemEntity reportItemEntity) {
        switch (reportItemEntity.getLevel()) {
            case LOW:
                reportEntity.lowRiskCount = reportEntity.lowRiskCount + 1;
                break;
            case MEDIUM:
                reportEntity.mediumRiskCount = reportEntity.mediumRiskCount + 1;
                break;
            case HIGH:
                reportEntity.highRiskCount = reportEntity.highRiskCount + 1;
                break;
            default:
                break;
        }
    }

    /**
     * endTime is filled from updateTime, the last write to the report row, and obj is rebuilt from
     * the stored objectInfo JSON.
     */
    private InspectionReport convert(InspectionReportEntity reportEntity) {
        try {
            return InspectionReport.builder()
                .startTime(reportEntity.startTime)
                .endTime(reportEntity.updateTime)
                .finishedCount(reportEntity.finishedCount)
                .itemCount(reportEntity.itemCount)
                .highRiskCount(reportEntity.highRiskCount)
                .mediumRiskCount(reportEntity.mediumRiskCount)
                .lowRiskCount(reportEntity.lowRiskCount)
                .id(reportEntity.getId())
                .tag(convert(reportEntity.getTag()))
                .taskId(reportEntity.getTaskId())
                .taskState(reportEntity.getTaskState())
                .obj(convert(mapper.readTree(reportEntity.getObjectInfo())))
                .build();
        } catch (JsonProcessingException e) {
            throw new RuntimeException("can not convert inspection object: ", e);
        }
    }

    /**
     * Expects a non-null tag; only id, config type, name and description are copied.
     */
    private Tag convert(InspectionTagEntity tag) {
        return Tag.builder()
            .id(tag.getId())
            .configType(tag.getConfigType())
            .name(tag.getName())
            .description(tag.getDescription()).build();
    }

    /**
     * Recurses through the parent chain; a missing parent field gives null here, which ends the
     * recursion.
     */
    private InspectionObj convert(JsonNode object) {
        if (object == null) {
            return null;
        }
        return InspectionObj.builder()
            .id(object.get("id").asLong())
            .name(object.get("name").asText())
            .objectType(InspectionObjectType.valueOf(object.get("objectType").asText()))
            .version(object.get("version").asText())
            .info(mapper.convertValue(object.get("info"), Map.class))
            .parent(convert(object.get("parent")))
            .build();
    }

    /**
     * Example: "#{abc}" becomes "abc" and any detail is dropped; "12" with detail "slow" becomes
     * "12 (slow)"; a blank detail leaves the value unchanged.
     */
    private String buildValue(Report.ReportItemWrapper reportItem) {
        String value = reportItem.value;
        if (value != null) {
            if (value.startsWith("#{") && value.endsWith("}")) {
                return value.substring(2, value.length() - 1);
            } else if (StringUtils.isNotBlank(reportItem.detail)) {
                value = value + " (" + reportItem.detail + ")";
            }
        }
        return value;
    }

    /**
     * Example: target "db1" with modifier "log" gives "db1.log"; a blank modifier keeps "db1".
     */
    private String buildTargetName(Report.ReportItemWrapper reportItem, String targetName) {
        if (StringUtils.isNotBlank(reportItem.targetModifier)) {
            return targetName + "." + reportItem.targetModifier;
        }
        return targetName;
    }
}

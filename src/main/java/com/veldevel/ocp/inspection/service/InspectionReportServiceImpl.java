/*
 * Serves inspection reports to callers: it lists and pages report overviews, builds one report's
 * detail, aggregates the latest item results per object or per item, and deletes reports. Every
 * read and delete checks that the report's inspected object is accessible through objectManager,
 * and an inaccessible report raises the same NotFoundException as a missing one. Listing loads
 * every matching report and then filters, sorts and pages it in memory. Detail and aggregate views
 * take the item definitions and overlay the rules stored in each report's item configs. Deletion
 * removes the report rows first and then their report items.
 */
package com.veldevel.ocp.inspection.service;

import static com.veldevel.ocp.core.i18n.ErrorCodes.COMMON_NOT_FOUND;
import static com.veldevel.ocp.core.util.ExceptionUtils.newException;
import static java.util.Comparator.comparing;

import com.veldevel.ocp.common.pagination.PaginatedResult;
import com.veldevel.ocp.common.pagination.PaginationUtils;
import com.veldevel.ocp.common.util.ListUtils;
import com.veldevel.ocp.core.exception.NotFoundException;
import com.veldevel.ocp.inspection.InspectionReportService;
import com.veldevel.ocp.inspection.entity.InspectionItemConfigEntity;
import com.veldevel.ocp.inspection.entity.InspectionItemEntity;
import com.veldevel.ocp.inspection.entity.InspectionReportEntity;
import com.veldevel.ocp.inspection.entity.InspectionReportItemEntity;
import com.veldevel.ocp.inspection.enums.InspectionConfigType;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionTaskState;
import com.veldevel.ocp.inspection.internal.InspectionObjectManager;
import com.veldevel.ocp.inspection.model.InspectionItemOverview;
import com.veldevel.ocp.inspection.model.InspectionReport;
import com.veldevel.ocp.inspection.model.InspectionReportAggrInfo;
import com.veldevel.ocp.inspection.model.InspectionReportItem;
import com.veldevel.ocp.inspection.model.InspectionReportOverview;
import com.veldevel.ocp.inspection.repo.InspectionItemConfigRepository;
import com.veldevel.ocp.inspection.repo.InspectionItemRepository;
import com.veldevel.ocp.inspection.repo.InspectionReportItemRepository;
import com.veldevel.ocp.inspection.repo.InspectionReportRepository;

import jakarta.transaction.Transactional;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Spring service implementing InspectionReportService; all state is injected repositories, the
 * converter and the object manager, with no per-call fields.
 */
@Service
@Slf4j
public class InspectionReportServiceImpl implements InspectionReportService {

    @Lazy
    @Autowired
    private InspectionObjectManager objectManager;

    @Autowired
    private InspectionReportRepository reportRepository;

    @Autowired
    private InspectionReportItemRepository reportItemRepository;

    @Autowired
    private InspectionItemRepository itemRepository;

    @Autowired
    private InspectionItemConfigRepository itemConfigRepository;

    @Autowired
    InspectionModelConverter converter;

    @Override
    public Page<InspectionReportOverview> listInspectionReportOverview(List<InspectionObjectType> objectTypes,
            List<Long> tags, List<InspectionTaskState> taskStates, String name, Pageable pageable) {
        // The repository filters only by type, tag, state and name, so access control and paging
        // happen below on the full result list.
        List<InspectionReportEntity> reports = reportRepository.findAllBy(objectTypes, tags, taskStates, name);
        // Calls getAccessibleObjIds once per distinct object type, not once per report, and wraps
        // each result in a HashSet for constant-time lookups. Every report's type is a key, so the
        // get in the next filter never returns null.
        Map<InspectionObjectType, Set<Long>> objectTypeToObjIds = reports.stream()
                .map(InspectionReportEntity::getObjectType)
                .distinct()
                .collect(Collectors.toMap(objectType -> objectType,
                        objectType -> new HashSet<>(objectManager.getAccessibleObjIds(objectType))));
        // Reports whose objectId is not in the accessible set for their type are dropped before
        // conversion, so they count toward neither the page nor the total.
        List<InspectionReportOverview> accessReports = reports.stream()
                .filter(report -> objectTypeToObjIds.get(report.getObjectType()).contains(report.getObjectId()))
                .map(report -> converter.convert(report))
                .collect(Collectors.toList());
        sortInspectionReport(accessReports, pageable.getSort());
        // An unpaged request becomes page 0 with size Integer.MAX_VALUE, so all reports are
        // returned. For example, 25 accessible reports with page 1 and size 10 yield items 11 to
        // 20 and a total of 25.
        PaginatedResult<InspectionReportOverview> result = PaginationUtils.paging(accessReports,
                pageable.isPaged() ? pageable.getPageNumber() : 0,
                pageable.isPaged() ? pageable.getPageSize() : Integer.MAX_VALUE);
        return new PageImpl<>(result.getList(), pageable, result.getTotalElements());
    }

    @Override
    public InspectionReport getInspectionReportById(Long reportId) {
        // A missing id and an inaccessible report, rejected by verifyPermission on the next line,
        // both end as NotFoundException, so a caller cannot tell them apart.
        InspectionReportEntity reportEntity = reportRepository.findById(reportId).orElseThrow(
                () -> new NotFoundException(COMMON_NOT_FOUND, "InspectionReport", reportId));
        verifyPermission(reportEntity);
        List<InspectionReportItemEntity> reportItemsList = reportItemRepository.findAllByReportId(reportId);
        List<InspectionItemEntity> items = itemRepository.findAllWhereIdIn(reportEntity.getItemIdList());
        List<InspectionItemConfigEntity> itemConfigs =
                itemConfigRepository.findAllWhereIdIn(reportEntity.getItemConfigList());
        // The converter builds item overviews from the item definitions, and the loop below
        // replaces their rules with the rules stored in this report's configs.
        InspectionReport report = converter.convert(reportEntity, reportItemsList, items);
        // For each config, only the first overview with the same item id gets its rules. Configs
        // whose item is not in the report are ignored, and items without a config keep their
        // default rules.
        for (InspectionItemConfigEntity config : itemConfigs) {
            for (InspectionItemOverview item : report.inspectionItems) {
                if (item.id.equals(config.itemId)) {
                    item.rules = config.rules;
                    break;
                }
            }
        }
        return report;
    }

    @Override
    public List<InspectionReportItem> getLatestReportItemByItemId(Long itemId) {
        return reportItemRepository.findLatestReportItemByItemId(itemId)
                .stream()
                .map(converter::convertToReportItem)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional
    public void cleanupInspectionReportBeforeDays(Integer days) {
        // A day count below 1 is raised to 1, so a call with 0 or a negative value still keeps the
        // last day of reports.
        if (days < 1) {
            days = 1;
        }
        OffsetDateTime now = OffsetDateTime.now();
        OffsetDateTime before = now.minusDays(days);
        // Only reports of the SYSTEM config type that are older than the cutoff are selected. For
        // example, days = 7 at noon removes SYSTEM reports older than noon seven days earlier.
        Set<Long> reportIds = reportRepository.findIdBefore(before, InspectionConfigType.SYSTEM);
        // Report rows and their report items are deleted in the same transaction, so a failure on
        // either side rolls back both.
        reportRepository.deleteAllById(reportIds);
        reportIds.forEach(id -> reportItemRepository.deleteAllByReportId(id));
    }

    @Override
    @Transactional
    public void cleanupInspectionReportById(Long reportId) {
        InspectionReportEntity inspectionReport = reportRepository.findById(reportId).orElseThrow(
                () -> new NotFoundException(COMMON_NOT_FOUND, "InspectionReport",
                        String.format("reportId: %d", reportId)));
        // The permission check runs before either delete, so a report on an inaccessible object is
        // left untouched and reported as not found.
        verifyPermission(inspectionReport);
        reportRepository.deleteById(reportId);
        reportItemRepository.deleteAllByReportId(reportId);
    }

    @Override
    public List<InspectionReportAggrInfo> getLatestReportItemInfo(InspectionObjectType objectType, Long tagId,
            Long objectId) {
        // objectId is optional. When it is given, access is checked before querying so that an
        // inaccessible object fails fast. When it is null, only the per-report filter below
        // applies.
        if (objectId != null && !objectManager.isInspectionObjAccessible(objectType, objectId)) {
            throw newException(NotFoundException.class, COMMON_NOT_FOUND, "InspectionReport",
                    String.format("objectType: %s, objectId: %d", objectType, objectId));
        }
        List<InspectionReportEntity> reportEntities =
                reportRepository.findLatestByObjectTypeAndTagAndObjectId(objectType.toString(), tagId, objectId);
        List<InspectionReportEntity> accessibleReport = reportEntities.stream()
                .filter(report -> objectManager.isInspectionObjAccessible(report.getObjectType(), report.getObjectId()))
                .collect(Collectors.toList());
        // No accessible reports, including the case where the query found none at all, is reported
        // as not found rather than as an empty list.
        if (accessibleReport.isEmpty()) {
            throw newException(NotFoundException.class, COMMON_NOT_FOUND, "InspectionReport",
                    String.format("objectType: %s, tagId: %d, objectId: %d", objectType, tagId, objectId));
        }
        List<InspectionReportAggrInfo> latestInspectionResults = new ArrayList<>(accessibleReport.size());
        for (InspectionReportEntity reportEntity : accessibleReport) {
            Long reportId = reportEntity.getId();
            List<InspectionReportItemEntity> reportItemList = reportItemRepository.findAllByReportId(reportId);
            // A report with no items is logged and skipped, so the returned list can be shorter
            // than accessibleReport and can even be empty.
            if (reportItemList.isEmpty()) {
                log.info("There are no inspection items in inspection report: {}", reportId);
                continue;
            }
            Set<Long> itemIds = reportItemList.stream()
                    .map(InspectionReportItemEntity::getItemId)
                    .collect(Collectors.toSet());
            // Only the items that actually appear in this report's results are loaded, not every
            // item listed on the report.
            List<InspectionItemEntity> inspectionItemEntities = itemRepository.findAllWhereIdIn(itemIds);
            List<InspectionItemConfigEntity> itemConfigs =
                    itemConfigRepository.findAllWhereIdIn(reportEntity.getItemConfigList());
            // Rules from this report's configs are written onto the freshly loaded item entities,
            // so each report is combined with its own rule set.
            updateItemRulesByConfig(inspectionItemEntities, itemConfigs);
            List<InspectionReportAggrInfo.InspectionItemResult> inspectionItemResults =
                    combineItemResults(reportItemList, inspectionItemEntities);
            InspectionReportAggrInfo inspectionReportAggrInfo =
                    converter.convertToInspectionResultInfo(reportEntity, inspectionItemResults);
            latestInspectionResults.add(inspectionReportAggrInfo);
        }
        return latestInspectionResults;
    }

    @Override
    public List<InspectionReportAggrInfo> getInspectionItemResult(Long itemId, InspectionObjectType objectType,
            Long objectId, Long tagId) {
        // The item must exist before any report items are searched, otherwise NotFoundException is
        // thrown for the item.
        InspectionItemEntity itemEntity = itemRepository.findById(itemId).orElseThrow(
                () -> newException(NotFoundException.class, COMMON_NOT_FOUND, "InspectionItem", "itemId: " + itemId));
        List<InspectionReportItemEntity> reportItemEntities = reportItemRepository
                .findAllByItemIdAndObjectTypeAndObjectIdAndTagId(itemId, objectType.toString(), objectId, tagId);
        if (reportItemEntities.isEmpty()) {
            throw newException(NotFoundException.class, COMMON_NOT_FOUND, "InspectionReportItem",
                    String.format("objectType: %s, tagId: %d, objectId: %d, itemId: %d", objectType, tagId, objectId,
                            itemId));
        }
        // Groups the report items by report id so that each report later gets all of its results
        // for this item.
        Map<Long, List<InspectionReportItemEntity>> reportItemsMap = new HashMap<>();
        for (InspectionReportItemEntity reportItemEntity : reportItemEntities) {
            List<InspectionReportItemEntity> reportItems =
                    reportItemsMap.computeIfAbsent(reportItemEntity.getReportId(), k -> new ArrayList<>());
            reportItems.add(reportItemEntity);
        }
        // Keeps report ids in first-seen order without duplicates; this order drives the output
        // list.
        List<Long> reportIds = reportItemEntities.stream()
                .map(InspectionReportItemEntity::getReportId)
                .distinct()
                .collect(Collectors.toList());
        // Access is judged against the requested objectType's accessible ids, not each report's
        // own type. The list is scanned linearly for every report.
        List<Long> accessibleObjIds = objectManager.getAccessibleObjIds(objectType);
        List<InspectionReportEntity> reports = reportRepository.findAllById(reportIds);
        Set<Long> inaccessibleReportIds = reports.stream()
                .filter(report -> !accessibleObjIds.contains(report.getObjectId()))
                .map(InspectionReportEntity::getId)
                .collect(Collectors.toSet());
        // reportMap and inaccessibleReportIds split the found reports by the same test, so an id
        // in neither set was not returned by findAllById. Example: ids [1,2,3], where report 1 is
        // accessible, report 2 is inaccessible and report 3 is missing: 1 + 1 != 3, so
        // defaultReport is an empty entity and report 3 uses it. When nothing is missing,
        // defaultReport stays null but is never read.
        Map<Long, InspectionReportEntity> reportMap = reports.stream()
                .filter(report -> accessibleObjIds.contains(report.getObjectId()))
                .collect(Collectors.toMap(InspectionReportEntity::getId, o -> o));
        // reports that no longer exist fall back to an empty entity
        InspectionReportEntity defaultReport =
                reportIds.size() == reportMap.size() + inaccessibleReportIds.size() ? null
                        : new InspectionReportEntity();
        List<InspectionReportAggrInfo> resultInfoList = new ArrayList<>(reportIds.size());
        for (Long reportId : reportIds) {
            // Inaccessible reports are silently omitted rather than failing the whole call.
            if (inaccessibleReportIds.contains(reportId)) {
                continue;
            }
            InspectionReportEntity inspectionReport = reportMap.getOrDefault(reportId, defaultReport);
            // The rules come from this report's own configs. A matching config yields a new copy
            // of the item, so rules from one report never leak onto the shared itemEntity used for
            // later reports.
            List<InspectionItemConfigEntity> itemConfigs =
                    itemConfigRepository.findAllWhereIdIn(inspectionReport.getItemConfigList());
            InspectionItemEntity specialItem = null;
            for (InspectionItemConfigEntity itemConfig : itemConfigs) {
                if (itemConfig.itemId.equals(itemId)) {
                    specialItem = buildItemByItemAndConfig(itemEntity, itemConfig);
                    break;
                }
            }
            // This is never null, because reportIds was derived from the same report item entities
            // that filled the map.
            List<InspectionReportItemEntity> reportItemList = reportItemsMap.get(reportId);
            List<InspectionReportAggrInfo.InspectionItemResult> inspectionItemResults = combineItemResults(
                    reportItemList,
                    ListUtils.listOf(specialItem == null ? itemEntity : specialItem));
            resultInfoList.add(converter.convertToInspectionResultInfo(inspectionReport, inspectionItemResults));
        }
        return resultInfoList;
    }

    /**
     * Groups report items by item id into one result per item. The first report item of an item
     * creates the result, using the loaded item or a blank entity when its item was not loaded,
     * and later ones are appended to that result's report items. The output order follows HashMap
     * iteration and is not sorted. Item ids in inspectionItems must be unique, because
     * Collectors.toMap rejects duplicate keys.
     */
    private List<InspectionReportAggrInfo.InspectionItemResult> combineItemResults(
            List<InspectionReportItemEntity> inspectionReportItems,
            List<InspectionItemEntity> inspectionItems) {
        Map<Long, InspectionReportAggrInfo.InspectionItemResult> itemIdToResultInfo = new HashMap<>();
        Map<Long, InspectionItemEntity> idToItem =
                inspectionItems.stream().collect(Collectors.toMap(InspectionItemEntity::getId, o -> o));
        InspectionItemEntity defaultItem = new InspectionItemEntity();
        inspectionReportItems.forEach(reportItem -> {
            if (itemIdToResultInfo.containsKey(reportItem.getItemId())) {
                InspectionReportAggrInfo.InspectionItemResult inspectionItemResult =
                        itemIdToResultInfo.get(reportItem.getItemId());
                inspectionItemResult.getReportItems().add(converter.convertToReportItem(reportItem));
            } else {
                InspectionReportAggrInfo.InspectionItemResult inspectionItemResult = converter
                        .convertToInspectionItemResult(reportItem, idToItem.getOrDefault(reportItem.getItemId(), defaultItem));
                itemIdToResultInfo.put(reportItem.getItemId(), inspectionItemResult);
            }
        });
        return new ArrayList<>(itemIdToResultInfo.values());
    }

    /**
     * Mutates the given entities in place. Configs are keyed by item id, so two configs for the
     * same item make toMap throw IllegalStateException.
     */
    private void updateItemRulesByConfig(List<InspectionItemEntity> items,
            List<InspectionItemConfigEntity> itemConfigs) {
        Map<Long, InspectionItemConfigEntity> idToItemConfig = itemConfigs.stream()
                .collect(Collectors.toMap(InspectionItemConfigEntity::getItemId, o -> o));
        items.forEach(item -> {
            InspectionItemConfigEntity itemConfig = idToItemConfig.get(item.getId());
            if (itemConfig != null) {
                item.setRules(itemConfig.getRules());
            }
        });
    }

    /**
     * Copies every field of the item except rules, which come from the config, so the source
     * entity stays unchanged.
     */
    private InspectionItemEntity buildItemByItemAndConfig(InspectionItemEntity item,
            InspectionItemConfigEntity itemConfig) {
        return InspectionItemEntity.builder()
                .id(item.getId())
                .scriptId(item.getScriptId())
                .createTime(item.getCreateTime())
                .updateTime(item.getUpdateTime())
                .name(item.getName())
                .description(item.getDescription())
                .nameI18nKey(item.getNameI18nKey())
                .descriptionI18nKey(item.getDescriptionI18nKey())
                .identifier(item.getIdentifier())
                .tags(item.getTags())
                .arguments(item.getArguments())
                .targetType(item.getTargetType())
                .objectType(item.getObjectType())
                .rules(itemConfig.getRules())
                .state(item.getState())
                .configType(item.getConfigType())
                .minVersion(item.getMinVersion())
                .maxVersion(item.getMaxVersion())
                .unit(item.getUnit())
                .isAbandon(item.isAbandon())
                .build();
    }

    /**
     * Uses the same not-found error as a missing report, so the existence of reports on
     * inaccessible objects is not revealed.
     */
    private void verifyPermission(InspectionReportEntity report) {
        boolean accessible =
                objectManager.isInspectionObjAccessible(report.getObjectType(), report.objectId);
        if (!accessible) {
            throw newException(NotFoundException.class, COMMON_NOT_FOUND, "InspectionReport",
                    String.format("reportId: %d", report.getId()));
        }
    }

    private void sortInspectionReport(List<InspectionReportOverview> reportOverviews, Sort sort) {
        // With no sort requested, the list keeps the repository's order.
        if (sort.isUnsorted()) {
            return;
        }
        Comparator<InspectionReportOverview> comparator = getComparator(sort);
        reportOverviews.sort(comparator);
    }

    private Comparator<InspectionReportOverview> getComparator(Sort sort) {
        // This guarantees at least one order, so the first iterator.next() cannot fail.
        Validate.isTrue(sort.isSorted());
        Iterator<Sort.Order> iterator = sort.iterator();
        Sort.Order order = iterator.next();
        // The first order is the primary key and each later order only breaks ties. For example,
        // "startTime,desc" then "id" sorts newest first and orders equal start times by ascending
        // id.
        Comparator<InspectionReportOverview> comparator = getSingleComparator(order);
        while (iterator.hasNext()) {
            comparator = comparator.thenComparing(getSingleComparator(iterator.next()));
        }
        return comparator;
    }

    private Comparator<InspectionReportOverview> getSingleComparator(Sort.Order order) {
        String property = order.getProperty();
        boolean desc = order.isDescending();
        // Only four property names are accepted. "updateTime" sorts by the overview's end time,
        // and any other name throws IllegalArgumentException, which fails the listing call.
        switch (property) {
            case "startTime":
                return comparing(InspectionReportOverview::getStartTime, comparator(desc));
            case "updateTime":
                return comparing(InspectionReportOverview::getEndTime, comparator(desc));
            case "taskId":
                return comparing(InspectionReportOverview::getTaskId, comparator(desc));
            case "id":
                return comparing(InspectionReportOverview::getId, comparator(desc));
            default:
                throw new IllegalArgumentException("unsupported sort property: " + property);
        }
    }

    /**
     * Descending uses the reverse of natural order, and ascending uses natural order.
     */
    private static <T extends Comparable<? super T>> Comparator<T> comparator(boolean desc) {
        return desc ? Comparator.reverseOrder() : Comparator.naturalOrder();
    }

}

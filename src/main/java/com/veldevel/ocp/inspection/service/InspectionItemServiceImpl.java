/*
 * Lists the inspection items that apply to an object and stores per-object settings for them. Item
 * definitions come from InspectionItemRepository. Per-object overrides of rules and state live in
 * config rows, where isAbandon = false marks the current row for an item, type and object. The
 * list merges those overrides into converted items. A modify retires the current row and inserts a
 * new one, and a state switch updates or creates the row. Both write methods first check that the
 * object is accessible.
 */
package com.veldevel.ocp.inspection.service;

import com.veldevel.ocp.core.exception.NotFoundException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.inspection.InspectionItemService;
import com.veldevel.ocp.inspection.entity.InspectionItemConfigEntity;
import com.veldevel.ocp.inspection.entity.InspectionItemEntity;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionState;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;
import com.veldevel.ocp.inspection.internal.InspectionItemManager;
import com.veldevel.ocp.inspection.internal.InspectionObjectManager;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.inspection.model.InspectionItem;
import com.veldevel.ocp.inspection.repo.InspectionItemConfigRepository;
import com.veldevel.ocp.inspection.repo.InspectionItemRepository;
import com.veldevel.ocp.inspection.request.InspectionItemModifyRequest;
import com.veldevel.ocp.inspection.request.InspectionItemStateSwitchRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class InspectionItemServiceImpl implements InspectionItemService {
    @Autowired
    private InspectionObjectManager objectManager;
    @Autowired
    private InspectionItemRepository itemRepository;
    @Autowired
    private InspectionItemConfigRepository itemConfigRepository;
    @Autowired
    InspectionModelConverter converter;

    @Override
    public Page<InspectionItem> listInspectionItems(InspectionObjectType objectType, Long objectId, List<Long> tags,
            List<InspectionTargetType> targetTypes, String name, List<InspectionState> itemState, Pageable pageable) {
        // A missing object becomes NotFoundException; its version then sets minVersion, which is
        // passed to the item query.
        Optional<InspectionObj> objectOpt = objectManager.getObject(objectType, objectId);
        InspectionObj obj = objectOpt
                .orElseThrow(() -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND,
                        "InspectionObject", objectType + ":" + objectId));
        Integer minVersion = InspectionModelConverter.convertVersionToInt(obj.getVersion());

        // For tenants, a target type derived from the object is appended. If the caller supplied a
        // list, that list itself is extended.
        if (objectType == InspectionObjectType.OB_TENANT) {
            if (targetTypes == null) {
                targetTypes = new ArrayList<>();
            }
            targetTypes.add(InspectionItemManager.tenantTargetType(obj));
        }

        // With a name, the repository gets a null name and an unpaged query. The name is then
        // matched against the converted item names, so paging has to wait until after that filter.
        boolean searchLocalizedName = StringUtils.isNotEmpty(name);

        Pageable queryPageable = searchLocalizedName ? Pageable.unpaged(pageable.getSort()) : pageable;
        Page<InspectionItemEntity> entities = itemRepository.findAllBy(searchLocalizedName ? null : name,
                objectId, tags, false, objectType, targetTypes, itemState, minVersion, queryPageable);

        Page<InspectionItem> items = entities.map(itemEntity -> converter.convert(itemEntity));

        List<InspectionItemConfigEntity> configEntities = itemConfigRepository
                .findAllByObjectTypeAndObjectIdAndIsAbandon(objectType, objectId, false);
        // The first config row with the same item id overrides rules and state. Items without a
        // row keep the values from their definition.
        items.stream().forEach(e -> {
            for (InspectionItemConfigEntity configEntity : configEntities) {
                if (configEntity.itemId.equals(e.id)) {
                    e.rules = configEntity.rules;
                    e.state = configEntity.state;
                    break;
                }
            }
        });

        if (searchLocalizedName) {
            List<InspectionItem> filteredItems = items.stream()
                    .filter(item -> StringUtils.contains(item.name, name))
                    .collect(Collectors.toList());
            if (!pageable.isPaged()) {
                return new PageImpl<>(filteredItems);
            }
            // Manual paging over the filtered list. With offset 20, page size 10 and 25 matches,
            // items 20 to 24 are returned with a total of 25. An offset of 30 or more gives an
            // empty page that still reports 25.
            long offset = pageable.getOffset();
            if (offset >= filteredItems.size()) {
                return new PageImpl<>(new ArrayList<>(), pageable, filteredItems.size());
            }
            int start = (int) offset;
            int end = (int) Math.min(offset + pageable.getPageSize(), filteredItems.size());
            return new PageImpl<>(filteredItems.subList(start, end), pageable, filteredItems.size());
        }
        return items;
    }

    /**
     * Replaces the current config row: the old one is flagged abandoned and a new one is saved.
     * Both writes share one transaction that rolls back on any exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void modifyInspectionItem(Long id, InspectionObjectType objectType, Long objectId,
            InspectionItemModifyRequest request) {
        verifyPermission(objectType, objectId);
        InspectionItemEntity item = itemRepository.findById(id)
                .orElseThrow(() -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND, "InspectionItem", id));

        Optional<InspectionItemConfigEntity> itemConfigOpt = itemConfigRepository
                .findDistinctFirstByItemIdAndObjectTypeAndObjectIdAndIsAbandon(id, objectType, objectId, false);
        if (itemConfigOpt.isPresent()) {
            InspectionItemConfigEntity itemConfig = itemConfigOpt.get();
            itemConfig.isAbandon = true;
            itemConfigRepository.saveAndFlush(itemConfig);
        }
        // The new row always starts ACTIVE and takes its rules from the request, so a previously
        // disabled item becomes active again.
        InspectionItemConfigEntity itemConfig = InspectionItemConfigEntity.builder()
                .objectId(objectId)
                .objectType(objectType)
                .itemId(item.id)
                .state(InspectionState.ACTIVE)
                .build();
        itemConfig.isAbandon = false;
        itemConfig.rules = request.rules;
        itemConfigRepository.saveAndFlush(itemConfig);
    }

    /**
     * Changes only the state. An existing row keeps its rules; otherwise a new row copies the
     * item's default rules.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void switchInspectionItemState(Long id, InspectionObjectType objectType, Long objectId,
            InspectionItemStateSwitchRequest request) {
        verifyPermission(objectType, objectId);
        InspectionItemEntity item = itemRepository.findById(id)
                .orElseThrow(() -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND, "InspectionItem", id));
        Optional<InspectionItemConfigEntity> itemConfigOpt = itemConfigRepository
                .findDistinctFirstByItemIdAndObjectTypeAndObjectIdAndIsAbandon(id, objectType, objectId, false);
        InspectionItemConfigEntity itemConfig;
        if (itemConfigOpt.isPresent()) {
            itemConfig = itemConfigOpt.get();
            itemConfig.state = request.state;
        } else {
            itemConfig = InspectionItemConfigEntity.builder()
                    .objectId(objectId)
                    .objectType(objectType)
                    .rules(item.rules)
                    .isAbandon(false)
                    .itemId(item.id)
                    .state(request.state)
                    .build();
        }
        itemConfigRepository.saveAndFlush(itemConfig);
    }

    /**
     * An inaccessible object is reported as not found, the same as an object that does not exist.
     */
    private void verifyPermission(InspectionObjectType objectType, Long objectId) {
        boolean accessible = objectManager.isInspectionObjAccessible(objectType, objectId);
        if (!accessible) {
            throw ExceptionUtils.newException(NotFoundException.class, ErrorCodes.COMMON_NOT_FOUND, "InspectionObject",
                    String.format("objectType: %s, objectId: %d", objectType, objectId));
        }
    }
}

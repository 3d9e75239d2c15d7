/*
 * Builds the runnable items for one inspected object and matches them to that object's targets.
 * findAllItemsBy queries the item catalogue by tag, object type, version and, for a tenant, target
 * type. It lays the object's non-abandoned per-item config over each item, loading the item's
 * script by id as it converts, and keeps items in the requested state.
 * getInspectionTargetItemPairs then crosses those items with the targets on target type. The
 * schedule manager runs the resulting pairs.
 */
package com.veldevel.ocp.inspection.internal;

import com.veldevel.ocp.inspection.entity.InspectionItemConfigEntity;
import com.veldevel.ocp.inspection.entity.InspectionItemEntity;
import com.veldevel.ocp.inspection.entity.InspectionScriptEntity;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionState;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;
import com.veldevel.ocp.inspection.internal.model.InspectionItem;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.inspection.internal.model.InspectionTargetItemPair;
import com.veldevel.ocp.inspection.internal.model.Script;
import com.veldevel.ocp.inspection.internal.targ.InspectionTarget;
import com.veldevel.ocp.inspection.repo.InspectionItemConfigRepository;
import com.veldevel.ocp.inspection.repo.InspectionItemRepository;
import com.veldevel.ocp.inspection.repo.InspectionScriptRepository;
import com.veldevel.ocp.inspection.service.InspectionModelConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

/**
 * Finds the items that apply to an object and pairs them with its targets.
 */
@Component
public class InspectionItemManager {

    @Autowired
    private InspectionItemRepository itemRepository;
    @Autowired
    private InspectionItemConfigRepository itemConfigRepository;
    @Autowired
    private InspectionScriptRepository scriptRepository;

    /**
     * The items of the tag for the object's type whose version range holds the object's version,
     * with the object's active config (rules, state, config id) laid over; kept when the resulting
     * state is the one asked. A tenant gets only the items of its compatibility mode.
     */
    public List<InspectionItem> findAllItemsBy(InspectionObj obj, Long tagId, InspectionState state) {
        // Only a tenant passes a target-type list, built from its compatibility mode; every other
        // object type passes null.
        List<InspectionTargetType> targetTypes = obj.getObjectType() != InspectionObjectType.OB_TENANT ? null
            : Collections.singletonList(tenantTargetType(obj));
        // The object's version string is turned into an int for the version-range check, and the
        // page is unpaged so every matching item comes back in one list.
        List<InspectionItemEntity> entities = itemRepository.findAllBy(null, obj.getId(),
            Collections.singletonList(tagId), false, obj.getObjectType(), targetTypes, null,
            InspectionModelConverter.convertVersionToInt(obj.getVersion()), Pageable.unpaged()).getContent();
        // Config rows are keyed by item id; when one item has several non-abandoned configs, the
        // first one returned wins and toMap does not throw on the duplicate key.
        Map<Long, InspectionItemConfigEntity> configs = itemConfigRepository
            .findAllByObjectTypeAndObjectIdAndIsAbandon(obj.getObjectType(), obj.getId(), false).stream()
            .collect(Collectors.toMap(c -> c.itemId, c -> c, (first, second) -> first));
        // An item without a config row gets null here and keeps its catalogue rules and state. The
        // state filter runs after the overlay, so a config can turn an item on or off for this
        // object alone.
        return entities.stream()
            .map(entity -> convert(entity, configs.get(entity.id)))
            .filter(item -> item.getState() == state)
            .collect(Collectors.toList());
    }

    /**
     * The target type of a tenant's items: MYSQL_TENANT for a MySQL-mode tenant, else ORACLE_TENANT.
     */
    public static InspectionTargetType tenantTargetType(InspectionObj tenant) {
        // The constant comes first, so a null info map or a missing mode key gives ORACLE_TENANT,
        // as does any mode other than mysql in any letter case.
        return "mysql".equalsIgnoreCase(tenant.queryInfo("mode"))
            ? InspectionTargetType.MYSQL_TENANT : InspectionTargetType.ORACLE_TENANT;
    }

    /**
     * Pairs each item with every target of its target type, item by item.
     */
    public List<InspectionTargetItemPair> getInspectionTargetItemPairs(List<InspectionTarget> targets,
        List<InspectionItem> items) {
        List<InspectionTargetItemPair> pairs = new ArrayList<>();
        // Pairs come out grouped by item in the items' order, then in the targets' order. For
        // example, items A (HOST) and B (OB_CLUSTER) with targets h1, h2 (HOST) and c (OB_CLUSTER)
        // give A-h1, A-h2, B-c. An item with no target of its type yields no pair.
        for (InspectionItem item : items) {
            for (InspectionTarget target : targets) {
                if (target.getTargetType() == item.getTargetType()) {
                    pairs.add(new InspectionTargetItemPair(target, item));
                }
            }
        }
        return pairs;
    }

    private InspectionItem convert(InspectionItemEntity entity, InspectionItemConfigEntity config) {
        // A missing script throws out of the whole findAllItemsBy call, so no item list is
        // returned for the object.
        InspectionScriptEntity script = scriptRepository.findById(entity.scriptId).orElseThrow(
            () -> new IllegalStateException("script " + entity.scriptId + " of inspection item " + entity.id
                + " not found"));
        // Arguments default to an empty list so later streaming never meets null. Unit and target
        // type always come from the catalogue item, never from the config.
        return InspectionItem.builder()
            .id(entity.id)
            .configId(config == null ? null : config.id)
            .name(entity.name)
            .script(new Script(script.name, script.content, script.language))
            .arguments(entity.arguments == null ? Collections.emptyList() : entity.arguments)
            .rules(config == null ? entity.rules : config.rules)
            .unit(entity.unit)
            .state(config == null ? entity.state : config.state)
            .targetType(entity.targetType)
            .build();
    }
}

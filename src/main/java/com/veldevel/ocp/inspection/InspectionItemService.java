/*
 * Declares item operations scoped to one object: a filtered page of items, and changes to an
 * item's settings or state. Each operation names the object by its type and id.
 */
package com.veldevel.ocp.inspection;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionState;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;
import com.veldevel.ocp.inspection.model.InspectionItem;
import com.veldevel.ocp.inspection.request.InspectionItemModifyRequest;
import com.veldevel.ocp.inspection.request.InspectionItemStateSwitchRequest;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * The item catalogue as one object sees it: the items for its type and version, with its own rules
 * and states.
 */
public interface InspectionItemService {

    /**
     * tags, targetTypes and itemState are lists of allowed values and name is free text. The
     * result is one Spring Data Page whose size and sort come from pageable.
     */
    Page<InspectionItem> listInspectionItems(InspectionObjectType objectType, Long objectId, List<Long> tags,
        List<InspectionTargetType> targetTypes, String name, List<InspectionState> itemState, Pageable pageable);

    /**
     * The item id alone does not choose the object; objectType and objectId come with every
     * change, and the request carries the new values.
     */
    void modifyInspectionItem(Long id, InspectionObjectType objectType, Long objectId,
        InspectionItemModifyRequest request);

    void switchInspectionItemState(Long id, InspectionObjectType objectType, Long objectId,
        InspectionItemStateSwitchRequest request);
}

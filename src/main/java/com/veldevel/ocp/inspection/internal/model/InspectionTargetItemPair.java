package com.veldevel.ocp.inspection.internal.model;

import com.veldevel.ocp.inspection.internal.targ.InspectionTarget;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One run of an item's script against one target.
 */
@Getter
@AllArgsConstructor
public class InspectionTargetItemPair {
    private InspectionTarget target;
    private InspectionItem item;
}

package com.veldevel.ocp.inspection.internal;

import com.veldevel.ocp.inspection.internal.model.InspectionObj;
import com.veldevel.ocp.inspection.internal.targ.InspectionTarget;

import java.util.List;

/**
 * Builds the targets that the items of an object run against.
 */
public interface InspectionTargetFactory {
    List<InspectionTarget> buildFrom(InspectionObj obj);
}

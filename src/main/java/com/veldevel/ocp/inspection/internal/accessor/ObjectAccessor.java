/*
 * Contract for each inspection object type: list and fetch its objects, name the type, check
 * access by id and list accessible ids.
 */
package com.veldevel.ocp.inspection.internal.accessor;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;

import java.util.List;
import java.util.Optional;

public interface ObjectAccessor {

    List<InspectionObj> list();
    Optional<InspectionObj> get(Long id);
    InspectionObjectType getObjectType();
    boolean isInspectionObjAccessible(Long id);
    List<Long> getAccessibleObjIds();

}

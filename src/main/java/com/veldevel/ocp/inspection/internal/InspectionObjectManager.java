/*
 * Routes object lookup, listing and access checks to the ObjectAccessor whose getObjectType equals
 * the requested type. Spring injects every ObjectAccessor bean as the list, and each call scans it
 * again.
 */
package com.veldevel.ocp.inspection.internal;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.internal.accessor.ObjectAccessor;
import com.veldevel.ocp.inspection.internal.model.InspectionObj;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands each call on to the accessor of the object type.
 */
@Component
public class InspectionObjectManager {

    @Autowired
    private List<ObjectAccessor> accessors;

    public Optional<InspectionObj> getObject(InspectionObjectType objectType, Long objectId) {
        return accessorOf(objectType).get(objectId);
    }

    public List<InspectionObj> listObjectOf(InspectionObjectType objectType) {
        return accessorOf(objectType).list();
    }

    public boolean isInspectionObjAccessible(InspectionObjectType objectType, Long objectId) {
        return accessorOf(objectType).isInspectionObjAccessible(objectId);
    }

    public List<Long> getAccessibleObjIds(InspectionObjectType objectType) {
        return accessorOf(objectType).getAccessibleObjIds();
    }

    private ObjectAccessor accessorOf(InspectionObjectType objectType) {
        // When two accessors report the same type, the first in the injected list wins. A type
        // with no accessor throws IllegalArgumentException before any lookup runs.
        return accessors.stream().filter(a -> a.getObjectType() == objectType).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("no accessor for object type " + objectType));
    }
}

/*
 * Describes an inspected object that may sit under a parent object. The recursive from method
 * rebuilds that whole chain from the JSON a report stores.
 */
package com.veldevel.ocp.inspection.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionObject {
    private Long objectId;
    private String name;
    private InspectionObjectType inspectionObjectType;
    private JsonNode info;
    private InspectionObject parent;

    /**
     * Reads an inspection object as a report stores it (id, name, objectType, info, parent).
     */
    public static InspectionObject from(JsonNode node) {
        // Stops the recursion: a missing or JSON-null parent ends the chain, so three nested nodes
        // give three linked objects.
        if (node == null || node.isNull()) {
            return null;
        }
        JsonNode id = node.get("id");
        // A missing or JSON-null type gives null, but type text that names no InspectionObjectType
        // constant makes valueOf throw IllegalArgumentException.
        JsonNode type = node.get("objectType");
        // path returns a missing node rather than null, so a missing or JSON-null name ends up as
        // null through asText(null).
        return InspectionObject.builder()
            .objectId(id == null || id.isNull() ? null : id.asLong())
            .name(node.path("name").asText(null))
            .inspectionObjectType(type == null || type.isNull() ? null : InspectionObjectType.valueOf(type.asText()))
            .info(node.get("info"))
            .parent(from(node.get("parent")))
            .build();
    }
}

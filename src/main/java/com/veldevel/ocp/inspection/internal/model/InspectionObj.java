package com.veldevel.ocp.inspection.internal.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionScheduleState;

import java.time.OffsetDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One inspected object (cluster, tenant, proxy cluster or host). Written as JSON into its reports,
 * leaving out null fields (a report's object is read back until a parent is missing); schedule state
 * and deadline are only filled for the object overview.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionObj {
    private Long id;
    private String name;
    private InspectionObjectType objectType;
    private String version;
    private Map<String, String> info;
    private InspectionObj parent;
    @JsonIgnore
    private InspectionScheduleState scheduleState;
    @JsonIgnore
    private OffsetDateTime deadline;

    public String queryInfo(String key) {
        return info == null ? null : info.get(key);
    }
}

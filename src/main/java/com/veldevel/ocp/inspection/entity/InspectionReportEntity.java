/*
 * One inspection report row: the object it covers, its tag, task state and per-level risk counts.
 * It also holds the packed items text, which the two getters split into id lists. Timestamps are
 * filled in by Hibernate on insert and on update.
 */
package com.veldevel.ocp.inspection.entity;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionTaskState;

import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

/**
 * The report of one inspection of one object. objectInfo is the object as JSON; items is the text
 * InspectionTask.getItemList makes: item ids, then "|" and config ids ("3,5,8|12"), or "-1".
 */
@Entity
@Table(name = "inspection_report")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionReportEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;
    @Enumerated(EnumType.STRING)
    public InspectionObjectType objectType;
    public Long objectId;
    public String objectName;
    @Column(columnDefinition = "text")
    public String objectInfo;
    @Enumerated(EnumType.STRING)
    public InspectionTaskState taskState;
    /**
     * Loaded eagerly, so the tag is available as soon as the report is read.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "tag_id")
    public InspectionTagEntity tag;
    public Long taskId;
    @Column(columnDefinition = "text")
    public String items;
    /**
     * Plain int counters default to 0 in a new row.
     */
    public int itemCount;
    public int finishedCount;
    public int lowRiskCount;
    public int mediumRiskCount;
    public int highRiskCount;
    /**
     * Set by Hibernate when the row is inserted, so a builder does not need to supply it.
     */
    @CreationTimestamp
    public OffsetDateTime startTime;
    @UpdateTimestamp
    public OffsetDateTime updateTime;

    public List<Long> getItemIdList() {
        return idsOfPart(0);
    }

    public List<Long> getItemConfigList() {
        return idsOfPart(1);
    }

    private List<Long> idsOfPart(int index) {
        // null and "-1" both give no parts, so both lists come back empty. String.split drops
        // trailing empty strings: "3,5|" gives one part, so the config list is empty. For example,
        // "3,5,8|12" gives item ids [3, 5, 8] and config ids [12].
        String[] parts = items == null || "-1".equals(items) ? new String[0] : items.split("\\|");
        // A missing part, or a blank one as in "|12" for the item ids, returns an empty immutable
        // list.
        if (index >= parts.length || parts[index].isBlank()) {
            return List.of();
        }
        // trim accepts "3, 5". A non-numeric or empty entry, as in "3,,5", throws
        // NumberFormatException.
        return Arrays.stream(parts[index].split(",")).map(s -> Long.valueOf(s.trim())).collect(Collectors.toList());
    }
}

/*
 * One value a script wrote for one target, with its risk level. It is linked to its report and
 * item by plain id columns, not JPA relations.
 */
package com.veldevel.ocp.inspection.entity;

import com.veldevel.ocp.inspection.enums.InspectionRiskLevel;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One value an item's script wrote for one target, with the risk level its rules gave it.
 */
@Entity
@Table(name = "inspection_report_item")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionReportItemEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;
    /**
     * Plain report id, so a report item can be written without loading its report.
     */
    public Long reportId;
    public Long itemId;
    public String target;
    /**
     * Stored in column item_key, because key is a reserved word in SQL dialects such as MySQL.
     */
    @Column(name = "item_key")
    public String key;
    /**
     * Text columns hold script output without a varchar length limit.
     */
    @Column(columnDefinition = "text")
    public String value;
    @Column(columnDefinition = "text")
    public String rawValue;
    @Enumerated(EnumType.STRING)
    public InspectionRiskLevel level;
}

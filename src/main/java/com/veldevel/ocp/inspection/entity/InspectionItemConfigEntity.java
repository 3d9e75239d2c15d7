/*
 * Holds one object's own rules and state for one catalogue item. The item is linked by a plain id
 * column, not a JPA relation.
 */
package com.veldevel.ocp.inspection.entity;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionState;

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
 * One object's rules and state for an item. Replaced configs stay as history with isAbandon set.
 */
@Entity
@Table(name = "inspection_item_config")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionItemConfigEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;
    /**
     * Id of an InspectionItemEntity stored as a plain column, so loading a config never joins or
     * fetches the item.
     */
    public Long itemId;
    @Enumerated(EnumType.STRING)
    public InspectionObjectType objectType;
    public Long objectId;
    /**
     * Text column, so the rule list is not limited by a varchar length.
     */
    @Column(columnDefinition = "text")
    public String rules;
    @Enumerated(EnumType.STRING)
    public InspectionState state;
    public boolean isAbandon;
}

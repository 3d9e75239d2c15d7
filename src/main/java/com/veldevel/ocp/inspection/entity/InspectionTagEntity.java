/*
 * JPA entity for an inspection tag, which groups items, with display text, optional i18n keys and
 * whether it is a system or custom tag.
 */
package com.veldevel.ocp.inspection.entity;

import com.veldevel.ocp.inspection.enums.InspectionConfigType;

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

@Entity
@Table(name = "inspection_tag")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionTagEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;
    public String name;
    @Column(columnDefinition = "text")
    public String description;
    public String nameI18nKey;
    public String descriptionI18nKey;
    /**
     * Stored as the enum constant's name, SYSTEM or CUSTOM, not its ordinal, so reordering the
     * enum leaves stored rows valid.
     */
    @Enumerated(EnumType.STRING)
    public InspectionConfigType configType;
}

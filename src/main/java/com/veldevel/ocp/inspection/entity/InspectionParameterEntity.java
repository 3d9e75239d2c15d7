/*
 * One input that a script accepts, with its type, help text, sample, required flag, default and
 * validation rule. Item arguments refer to it through param_id.
 */
package com.veldevel.ocp.inspection.entity;

import com.veldevel.ocp.inspection.enums.InspectionParameterType;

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
 * A parameter of a script. validation is an interval for numbers ("(0,]") or a regex for strings.
 */
@Entity
@Table(name = "inspection_script_parameter")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionParameterEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;
    public String name;
    /**
     * nullable = false makes the schema reject a parameter saved without a type.
     */
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    public InspectionParameterType type;
    @Column(columnDefinition = "text")
    public String description;
    public String descriptionI18nKey;
    public String sample;
    public boolean required;
    /**
     * InspectionItemEntity.getProcessedDescription puts this in place of "${name}" when an
     * argument's value is blank.
     */
    public String defaultValue;
    public String validation;
}

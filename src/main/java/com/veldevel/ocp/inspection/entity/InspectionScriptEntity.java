/*
 * JPA entity for one stored inspection script: its source text, the engine language, display name
 * and description with optional i18n keys, and the parameters the script declares.
 */
package com.veldevel.ocp.inspection.entity;

import java.util.List;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "inspection_script")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionScriptEntity {
    /**
     * The id comes from the database identity column on insert, so an entity made with the builder
     * has a null id until it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;
    public String name;
    /**
     * Declared as a text column rather than the provider's default string column type.
     */
    @Column(columnDefinition = "text")
    public String content;
    /**
     * The script engine, e.g. "JAVASCRIPT".
     */
    public String language;
    @Column(columnDefinition = "text")
    public String description;
    public String nameI18nKey;
    public String descriptionI18nKey;
    /**
     * The parameters are loaded eagerly with each script, joined through the script_id column of
     * the parameter table, so a script read by id already carries them.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "script_id")
    public List<InspectionParameterEntity> parameters;
}

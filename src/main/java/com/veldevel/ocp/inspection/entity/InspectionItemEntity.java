package com.veldevel.ocp.inspection.entity;

import com.veldevel.ocp.inspection.enums.InspectionConfigType;
import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionState;
import com.veldevel.ocp.inspection.enums.InspectionTargetType;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Set;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.UpdateTimestamp;

/**
 * A catalogue item: a script run against every target of targetType of objects of objectType whose
 * packed version (see InspectionModelConverter.convertVersionToInt) lies in [minVersion, maxVersion];
 * a null bound is open.
 */
@Entity
@Table(name = "inspection_item")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionItemEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;
    public Long scriptId;
    @CreationTimestamp
    public OffsetDateTime createTime;
    @UpdateTimestamp
    public OffsetDateTime updateTime;
    public String name;
    @Column(columnDefinition = "text")
    public String description;
    public String nameI18nKey;
    public String descriptionI18nKey;
    public String identifier;
    @ManyToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @JoinTable(name = "inspection_item_tag", joinColumns = @JoinColumn(name = "item_id"),
        inverseJoinColumns = @JoinColumn(name = "tag_id"))
    public Set<InspectionTagEntity> tags;
    @OneToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @JoinColumn(name = "item_id")
    public List<InspectionArgumentEntity> arguments;
    @Enumerated(EnumType.STRING)
    public InspectionTargetType targetType;
    @Enumerated(EnumType.STRING)
    public InspectionObjectType objectType;
    /**
     * A JSON list such as [{"level": "HIGH", "expression": "> 500ms"}].
     */
    @Column(columnDefinition = "text")
    public String rules;
    @Enumerated(EnumType.STRING)
    public InspectionState state;
    @Enumerated(EnumType.STRING)
    public InspectionConfigType configType;
    public Integer minVersion;
    public Integer maxVersion;
    /**
     * "time", "capacity" or null: the unit of the values the script writes.
     */
    public String unit;
    public boolean isAbandon;

    /**
     * Puts each argument's value, or its parameter's default when the value is blank, in place of
     * "${name}".
     */
    public String getProcessedDescription(String text) {
        if (arguments != null) {
            for (InspectionArgumentEntity arg : arguments) {
                text = StringUtils.replace(text, "${" + arg.param.name + "}",
                    StringUtils.defaultIfBlank(arg.value, arg.param.defaultValue));
            }
        }
        return text;
    }
}

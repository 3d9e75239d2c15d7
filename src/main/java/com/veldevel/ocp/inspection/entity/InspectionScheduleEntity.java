/*
 * One schedule row, with its state, an optional deadline and its cron rules. A schedule owns its
 * rules: they are loaded, saved and deleted with it, and InspectionScheduleLoader reads them
 * straight after findAll.
 */
package com.veldevel.ocp.inspection.entity;

import com.veldevel.ocp.inspection.enums.InspectionObjectType;
import com.veldevel.ocp.inspection.enums.InspectionState;

import java.time.OffsetDateTime;
import java.util.List;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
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

/**
 * The inspection schedule of one object; the row whose objectType and objectId are both null is the
 * global schedule.
 */
@Entity
@Table(name = "inspection_schedule")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionScheduleEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;
    @Enumerated(EnumType.STRING)
    public InspectionObjectType objectType;
    /**
     * Together with objectType, names the object; both are null for the global schedule.
     */
    public Long objectId;
    @Enumerated(EnumType.STRING)
    public InspectionState state;
    /**
     * Null means no end; InspectionScheduleLoader skips schedules past it and stops their triggers
     * at it.
     */
    public OffsetDateTime deadline;
    /**
     * cascade ALL with orphanRemoval means that removing a rule from this list deletes its row
     * when the schedule is saved. The schedule_id column lives in the rule table.
     */
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "schedule_id")
    public List<InspectionScheduleRuleEntity> rules;
}

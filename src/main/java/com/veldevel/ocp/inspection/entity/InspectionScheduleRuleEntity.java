/*
 * One cron expression for a schedule plus the tag it inspects. InspectionScheduleLoader turns each
 * rule into its own trigger.
 */
package com.veldevel.ocp.inspection.entity;

import jakarta.persistence.Entity;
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

/**
 * Runs the inspection of a tag at the times of a Spring cron expression.
 */
@Entity
@Table(name = "inspection_schedule_rule")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionScheduleRuleEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;
    /**
     * Parsed by Spring's CronTrigger, whose expressions have six fields starting with seconds. An
     * invalid one is logged and that rule is skipped.
     */
    public String cron;
    /**
     * Loaded eagerly because the loader puts this tag's id into each run's context.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "tag_id")
    public InspectionTagEntity tag;
}

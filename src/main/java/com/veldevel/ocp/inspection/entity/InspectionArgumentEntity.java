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
 * The value an item gives to one parameter of its script; a blank value means the parameter's
 * default.
 */
@Entity
@Table(name = "inspection_item_argument")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InspectionArgumentEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long id;
    public String value;
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "param_id")
    public InspectionParameterEntity param;
}

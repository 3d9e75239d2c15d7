/*
 * Maps the credential table. Each row belongs to one target, identified by targetType together
 * with targetId.
 */
package com.veldevel.ocp.service.credential;

import com.veldevel.ocp.core.constant.credential.AccessTargetType;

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
 * A stored login to a managed object, e.g. the SSH user, password and port of a host.
 */
@Entity
@Table(name = "credential")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CredentialEntity {
    /**
     * The database assigns the id on insert, so the id stays null until the entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Stored as the constant's name, so renaming a constant stops existing rows from being read.
     */
    @Enumerated(EnumType.STRING)
    private AccessTargetType targetType;
    private Long targetId;
    private String userName;
    private String password;
    /**
     * Boxed, so a row with no SSH port reads as null.
     */
    private Integer sshPort;
}

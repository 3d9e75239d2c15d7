/*
 * Gives plain CRUD access to inspection scripts by id, with no queries of its own.
 */
package com.veldevel.ocp.inspection.repo;

import com.veldevel.ocp.inspection.entity.InspectionScriptEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface InspectionScriptRepository extends JpaRepository<InspectionScriptEntity, Long> {
}

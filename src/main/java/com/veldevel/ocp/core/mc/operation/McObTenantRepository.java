/*
 * Spring Data JPA access to mc_ob_tenant rows by their generated id.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;

import org.springframework.data.jpa.repository.JpaRepository;

public interface McObTenantRepository extends JpaRepository<McObTenant, Long> {
}

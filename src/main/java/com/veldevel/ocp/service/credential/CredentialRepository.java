/*
 * Spring Data JPA repository for credential rows; its derived finder matches one target type and
 * any of the given target ids, sorted by ascending id.
 */
package com.veldevel.ocp.service.credential;

import com.veldevel.ocp.core.constant.credential.AccessTargetType;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface CredentialRepository extends JpaRepository<CredentialEntity, Long> {

    List<CredentialEntity> findByTargetTypeAndTargetIdInOrderById(AccessTargetType targetType, Collection<Long> targetIds);
}

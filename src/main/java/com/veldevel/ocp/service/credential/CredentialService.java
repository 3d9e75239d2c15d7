/*
 * Reads the credentials stored for a set of targets and turns each row into a Credential that
 * wraps an SSH secret.
 */
package com.veldevel.ocp.service.credential;

import com.veldevel.ocp.core.constant.credential.AccessTargetType;
import com.veldevel.ocp.core.model.credential.Credential;
import com.veldevel.ocp.core.model.credential.SshSecret;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CredentialService {
    @Autowired
    private CredentialRepository credentialRepository;

    /**
     * The credentials stored for the targets, oldest first.
     */
    public List<Credential> listCredentials(AccessTargetType targetType, List<Long> targetIds) {
        // The order comes from the repository's ascending-id sort. A target with several rows
        // yields several credentials. Only user name, password and SSH port are carried over;
        // other columns of the entity are dropped.
        return credentialRepository.findByTargetTypeAndTargetIdInOrderById(targetType, targetIds).stream()
            .map(c -> new Credential(new SshSecret(c.getUserName(), c.getPassword(), c.getSshPort())))
            .collect(Collectors.toList());
    }
}

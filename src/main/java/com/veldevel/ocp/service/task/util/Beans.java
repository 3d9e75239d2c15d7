/*
 * Each accessor asks BeanUtils for the bean of its class on every call, so nothing is cached in
 * this holder.
 */
package com.veldevel.ocp.service.task.util;

import com.veldevel.ocp.compute.host.RemoteExecutorFactory;
import com.veldevel.ocp.core.property.PropertyManager;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.service.credential.CredentialService;

/**
 * Static access to the beans that task code uses.
 */
public final class Beans {

    /**
     * The private constructor keeps the holder from being instantiated.
     */
    private Beans() {
    }

    public static PropertyManager propertyManager() {
        return BeanUtils.getBean(PropertyManager.class);
    }

    public static RemoteExecutorFactory remoteExecutorFactory() {
        return BeanUtils.getBean(RemoteExecutorFactory.class);
    }

    public static CredentialService credentialService() {
        return BeanUtils.getBean(CredentialService.class);
    }
}

// Stand-in for the server's authorization service (per-resource permissions of the signed-in
// user): here every resource is accessible. Tests replace this bean to deny access.
package com.veldevel.ocp.core.security.util;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ResourceFilterHelper {

    /**
     * The resources whose id passes isResourceAccessible for the permission, in their order.
     */
    public <T> List<T> getAccessibleResources(String permission, List<T> resources, Function<T, Long> idGetter) {
        return resources.stream()
            .filter(r -> isResourceAccessible(permission, idGetter.apply(r)))
            .collect(Collectors.toList());
    }

    public boolean isResourceAccessible(String permission, Long id) {
        return true;
    }
}

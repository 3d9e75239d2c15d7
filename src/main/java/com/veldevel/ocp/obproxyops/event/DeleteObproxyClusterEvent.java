/*
 * Immutable event carrying the whole proxy cluster entity being deleted, not just its id.
 */
package com.veldevel.ocp.obproxyops.event;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;

import lombok.Value;

@Value
public class DeleteObproxyClusterEvent {
    ObproxyClusterEntity obproxyClusterEntity;
}

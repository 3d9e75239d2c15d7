/*
 * Immutable event carrying only the id of the cluster being deleted.
 */
package com.veldevel.ocp.obops.cluster.event;

import lombok.Value;

@Value
public class DeleteClusterEvent {
    Long clusterId;
}

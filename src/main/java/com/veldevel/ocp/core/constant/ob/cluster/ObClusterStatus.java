/*
 * Cluster states, stored by name in the cluster tables' status column.
 */
package com.veldevel.ocp.core.constant.ob.cluster;

public enum ObClusterStatus {
    RUNNING, MOVED_OUT
}

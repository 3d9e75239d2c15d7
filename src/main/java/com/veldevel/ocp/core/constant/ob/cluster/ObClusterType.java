/*
 * Cluster roles, stored by name in the cluster tables' type column.
 */
package com.veldevel.ocp.core.constant.ob.cluster;

public enum ObClusterType {
    PRIMARY, STANDBY
}

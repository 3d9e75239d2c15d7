/*
 * Kinds of target an item runs on; tenants split by mode.
 */
package com.veldevel.ocp.inspection.enums;

public enum InspectionTargetType {
    HOST, OB_CLUSTER, MYSQL_TENANT, ORACLE_TENANT, OB_PROXY, OB_PROXY_CLUSTER
}

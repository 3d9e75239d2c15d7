/*
 * Kinds of inspected object; global inspection walks every value in order.
 */
package com.veldevel.ocp.inspection.enums;

public enum InspectionObjectType {
    OB_CLUSTER, OB_TENANT, OB_PROXY, HOST
}

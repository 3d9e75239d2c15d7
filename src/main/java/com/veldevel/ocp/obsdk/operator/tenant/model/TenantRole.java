/*
 * Lists the two roles a tenant can hold: PRIMARY or STANDBY.
 */
package com.veldevel.ocp.obsdk.operator.tenant.model;

public enum TenantRole {
    PRIMARY, STANDBY
}

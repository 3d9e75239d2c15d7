/*
 * Tenant states, stored by name in the ob_tenant status column.
 */
package com.veldevel.ocp.core.constant.ob.tenant;

public enum TenantStatus {
    NORMAL, MOVED_OUT
}

/*
 * Tenant modes, stored by name in the ob_tenant mode column.
 */
package com.veldevel.ocp.core.constant.ob.tenant;

public enum TenantMode {
    MYSQL, ORACLE
}

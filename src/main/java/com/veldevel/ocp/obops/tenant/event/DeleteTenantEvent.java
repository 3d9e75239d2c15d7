/*
 * Immutable event carrying only the id of the tenant being deleted.
 */
package com.veldevel.ocp.obops.tenant.event;

import lombok.Value;

@Value
public class DeleteTenantEvent {
    Long tenantId;
}

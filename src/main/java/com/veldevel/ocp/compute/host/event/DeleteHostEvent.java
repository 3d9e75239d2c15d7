/*
 * Immutable event value holding one host id, compared by value.
 */
package com.veldevel.ocp.compute.host.event;

import lombok.Value;

@Value
public class DeleteHostEvent {
    Long hostId;
}

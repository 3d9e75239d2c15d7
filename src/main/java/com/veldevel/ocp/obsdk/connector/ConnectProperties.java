package com.veldevel.ocp.obsdk.connector;

import lombok.Value;
import lombok.With;

/**
 * Where and as whom to connect to a tenant. A null password or database means none.
 */
@Value
public class ConnectProperties {
    String address;
    Integer port;
    String user;
    String password;
    @With
    String database;
}

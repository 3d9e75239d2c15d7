/*
 * SSH user, password and port, where the port is what the SSH executor connects to.
 */
package com.veldevel.ocp.core.model.credential;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SshSecret {
    private String user;
    private String password;
    private Integer port;
}

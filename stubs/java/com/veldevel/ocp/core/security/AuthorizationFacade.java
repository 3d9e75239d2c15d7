// Stand-in for the server's authorization and sign-in service (the current user and their
// roles); nothing here calls into it, every resource counts as accessible.
package com.veldevel.ocp.core.security;

import org.springframework.stereotype.Component;

@Component
public class AuthorizationFacade {
}

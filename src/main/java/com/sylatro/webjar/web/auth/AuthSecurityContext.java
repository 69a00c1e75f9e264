package com.sylatro.webjar.web.auth;

import com.sylatro.webjar.web.util.WebConstants;

import java.security.Principal;

import javax.ws.rs.core.SecurityContext;

/**
 * The security context of a signed-in user: roles come from the user, and the request is secure
 * when its scheme is https.
 */
public class AuthSecurityContext implements SecurityContext {

	private final AuthUser user;
	
	private final String scheme;
	
	public AuthSecurityContext(AuthUser user, String scheme) {
		this.user = user;
		this.scheme = scheme;
	}

	@Override
	public Principal getUserPrincipal() {
		return user;
	}

	@Override
	public boolean isUserInRole(String role) {
		return user.getRole() != null && user.getRole().contains(role);
	}

	@Override
	public boolean isSecure() {
		return "https".equals(scheme);
	}

	@Override
	public String getAuthenticationScheme() {
		return WebConstants.AUTHORIZATION_TOKEN;
	}
}

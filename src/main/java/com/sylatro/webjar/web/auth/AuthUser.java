/*
 * Holds the signed-in user's id, username and list of roles, and gives the username as the
 * Principal name.
 */
package com.sylatro.webjar.web.auth;

import java.security.Principal;
import java.util.List;

/**
 * The signed-in user as a Principal: its name is the username.
 */
public class AuthUser implements Principal {

	private long id;
	
	private String username;
	
	/**
	 * Role names; AuthSecurityContext grants a role only when this list is non-null and contains
	 * that exact string.
	 */
	private List<String> role;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<String> getRole() {
		return role;
	}

	public void setRole(List<String> role) {
		this.role = role;
	}

	@Override
	public String getName() {
		return username;
	}
}

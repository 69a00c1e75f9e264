/*
 * Carries an account between UserDaoImpl and its callers, one field per tbl_user column, with no
 * checks in its setters.
 */
package com.sylatro.webjar.entity;

/**
 * A user account as stored in tbl_user. The password holds the hash once the account is
 * registered, and lookups other than findCredentials leave it null.
 */
public class UserAccount {

	/**
	 * Stays 0 until registerAccount writes the generated user_id into it; updateUserInfo,
	 * resetPassword and findAccount match rows by this value.
	 */
	private long id;
	
	private String username;
	
	private String emailAddr;
	
	private String firstName;
	
	private String lastName;
	
	/**
	 * resetPassword takes plain text from this field and hashes it, while registerAccount stores
	 * it as given.
	 */
	private String password;
	
	/**
	 * Free strings written to and read from the role and status columns as they are.
	 */
	private String role;
	
	private String status;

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

	public String getEmailAddr() {
		return emailAddr;
	}

	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}

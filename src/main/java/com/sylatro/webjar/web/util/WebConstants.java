/*
 * Holds names shared across the web layer: the custom HTTP header names that carry authorization
 * data, and the names of form fields.
 */
package com.sylatro.webjar.web.util;

/**
 * Every field of an interface is implicitly public static final, so implementing classes can use
 * these names unqualified.
 */
public interface WebConstants {

	// sets constants for custom headers

	public static final String AUTHORIZATION_TOKEN = "Basics-Authorization-Token";
	public static final String AUTHORIZATION_REQUEST = "Basics-Authorization-Request";
	public static final String AUTHORIZATION_USER_ID = "Basics-Authorization-User-Id";

	// sets constants for form fields

	public static final String ERROR = "error";
	public static final String ERRORS = "errors";
	public static final String SITE_ID = "siteId";
	public static final String PASSWORD = "password";
	public static final String USERNAME = "username";
	public static final String USER = "user";
	public static final String BLOG = "blog";
	public static final String TABLES = "tables";
	public static final String QUERIES = "queries";
	public static final String RESULT = "result";
	public static final String ABOUT_US = "aboutUs";
	public static final String CONTACT_US = "contactUs";	
	
}

/*
 * Declares the loading, reading and updating operations that ManagedProperties implements.
 */
package com.sylatro.webjar.web.mbean;

import java.util.Properties;

public interface ManagedPropertiesMBean {
	
	/**
	 * Keys for looking up required-field settings through getProperty.
	 */
	public final static String REQUIRED_FIELD_USERNAME = "required.field.username";
	public final static String REQUIRED_FIELD_PASSWORD = "required.field.password";
	
	public Properties getProprties(String[] files);
	
	public String getProperty(String key);
	
	public void setProperty(String key, String value);
}

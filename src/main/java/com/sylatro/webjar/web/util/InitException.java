package com.sylatro.webjar.web.util;

/**
 * Unchecked failure to initialize a managed resource, such as a properties file.
 */
public class InitException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InitException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Carries either a value or, on failure, a message with its Throwable. The constructor used
 * decides which fields are set, and the rest stay null.
 */
package com.sylatro.webjar.entity;

public class Result<T> {

	private T entity;
	
	private Throwable error;
	
	private String message;
	
	public Result(T entity) {
		super();
		this.entity = entity;
	}

	public Result(String message, Throwable error) {
		super();
		this.error = error;
		this.message = message;
	}

	public T get() {
		return entity;
	}
	
	public Throwable error() {
		return this.error;
	}
	
	public String message() {
		return message;
	}
	
}

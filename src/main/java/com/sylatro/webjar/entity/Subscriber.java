package com.sylatro.webjar.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A subscriber of tbl_subscriber. The status map holds one flag per subscription column, such as
 * release_updates, and is never null.
 */
public class Subscriber {

	private String email;
	
	private Date createdTs;
	
	private final Map<String, Boolean> status = new HashMap<>();

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getCreatedTs() {
		return createdTs;
	}

	public void setCreatedTs(Date createdTs) {
		this.createdTs = createdTs;
	}

	public Map<String, Boolean> getStatus() {
		return status;
	}
	
}

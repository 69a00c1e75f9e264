/*
 * Declares startup hooks, initialize and onInitialized, plus an account lookup by username.
 */
package com.sylatro.webjar.service.api;

import com.sylatro.webjar.entity.UserAccount;

public interface StartupService {

	void initialize();
	
	UserAccount getUserAccount(String username);
	
	void onInitialized();
	
}

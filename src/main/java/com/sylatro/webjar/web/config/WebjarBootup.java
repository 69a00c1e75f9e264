package com.sylatro.webjar.web.config;

import java.util.Properties;

import org.springframework.context.ApplicationContext;

/**
 * An interface which implementing classes require to perform 
 * necessary web container startup operations. 
 *
 */
public interface WebjarBootup
{
	/**
	 * Initializing application context
	 * @return An instance of the spring application context
	 */
	ApplicationContext initApplicationContext();
	
	/**
	 * Initializing startup options
	 * @param args Optional commandline options
	 * @param context An application context instance
	 * 
	 * @return An instance of the server startup options
	 */
	Properties getStartupOptions(String[] args, ApplicationContext context);
	
	/**
	 * Initializing startup service beans
	 * @param context An application context instance
	 * 
	 * @return An instance of WebjarBootup
	 */
	WebjarBootup initStartupService(ApplicationContext context);
	
	/**
	 * Starting embedded web server
	 * 
	 * @param options A Properties instance containing 
	 * server startup options.
	 * 
	 * @param context An application context instance
	 * 
	 */
	void startServer(Properties options, ApplicationContext context);
	
	/**
	 * Shutdown hook for performing operations 
	 * just before shutdown
	 */
	void onShutdown();
}

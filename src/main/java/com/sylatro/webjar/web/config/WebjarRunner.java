/*
 * Boots the application: main builds the shared Spring context, resolves server options from
 * system properties, positional command-line arguments and the Spring environment, runs the
 * StartupService bean, then instantiates the server class named by app.server.class with the
 * context and options. The calls must run in that order, since option lookup reads the context's
 * environment and the server constructor receives both results. Any failure while loading or
 * constructing the server class ends the process with status 1.
 */
package com.sylatro.webjar.web.config;

import com.sylatro.webjar.service.api.StartupService;

import java.lang.reflect.Constructor;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Main startup class
 *
 */
public class WebjarRunner implements WebjarBootup
{
	private static final Logger LOGGER = 
			LoggerFactory.getLogger(WebjarRunner.class);
	

    /**
     * Main server startup
     * 
     * @param args Optional command line arguments.
     * 
     */
	public static void main( String[] args )
	{
		// declare an object of this class
		WebjarBootup loader = new WebjarRunner();
		
		// using the object, load the application context
		AnnotationConfigApplicationContext context = 
				(AnnotationConfigApplicationContext)loader.initApplicationContext();
		
		// get the server startup options
		Properties startOptions = loader.getStartupOptions(args, context);
		
		// get the StartupService initialized to initialize spring beans
		loader.initStartupService(context).startServer(startOptions, context);
		
		// the HTTP embedded server is up and listening
		LOGGER.info("WebjarRunner started");
	}

	/* (non-Javadoc)
	 * @see com.sylatro.webjar.web.config.WebjarBootup#getStartupOptions(java.lang.String[], org.springframework.context.ApplicationContext)
	 */
	@Override
	public Properties getStartupOptions(String[] args, 
		ApplicationContext context)
	{
		// supports system property, command line and property file options
		
		String host, port, logs, keystorePath = null, keystorePassword = null,
			keymanagerPassword = null;
		String idleTime, maxThreads, maxHeaderSize, httpsEnable = null, 
			httpsPort = null;
		
		host = System.getProperty("host");
		if(host == null || host.trim().length() == 0)
		{
			// Positions are fixed (args[0] host, args[1] port, args[2] httpsPort, args[3]
			// httpsEnable, args[4] keystorePath, args[5] keystorePassword, args[6]
			// keymanagerPassword, args[7] logsHome), so a later option cannot be given
			// positionally without all earlier ones. Only the system property is checked for
			// blankness; a positional argument is taken as given, even an empty string, and args
			// must not be null.
			if(args.length > 0)
			{
				host = args[0];
			}
			else
			{
				host = context.getEnvironment().getProperty("app.host");
			}
		}
		
		port = System.getProperty("port");
		if(port == null || port.trim().length() == 0)
		{
			if(args.length > 1)
			{
				port = args[1];
			}
			else
			{
				port = context.getEnvironment().getProperty("app.port");
			}
		}
		
		httpsPort = System.getProperty("httpsPort");
		if(httpsPort == null || httpsPort.trim().length() == 0)
		{
			if(args.length > 2)
			{
				httpsPort = args[2];
			}
			else
			{
				httpsPort = context.getEnvironment().getProperty("app.ssl.port");
			}
		}

		httpsEnable = System.getProperty("httpsEnable");
		if(httpsEnable == null || httpsEnable.trim().length() == 0)
		{
			if(args.length > 3)
			{
				httpsEnable = args[3];
			}
			else
			{
				httpsEnable = context.getEnvironment().getProperty("app.ssl.enable");
			}
		}
		
		keystorePath = System.getProperty("keystorePath");
		if(keystorePath == null || keystorePath.trim().length() == 0)
		{
			if(args.length > 4)
			{
				keystorePath = args[4];
			}
			else
			{
				keystorePath = context.getEnvironment().getProperty("app.ssl.keystore");
			}
		}
		
		keystorePassword = System.getProperty("keystorePassword");
		if(keystorePassword == null || keystorePassword.trim().length() == 0)
		{
			if(args.length > 5)
			{
				keystorePassword = args[5];
			}
			else
			{
				keystorePassword = context.getEnvironment().getProperty("app.ssl.storepass");
			}
		}
		
		keymanagerPassword = System.getProperty("keymanagerPassword");
		if(keymanagerPassword == null || keymanagerPassword.trim().length() == 0)
		{
			if(args.length > 6)
			{
				keymanagerPassword = args[6];
			}
			else
			{
				keymanagerPassword = context.getEnvironment().getProperty("app.ssl.managerpass");
			}
		}
		
		logs = System.getProperty("logsHome");
		if(logs == null || logs.trim().length() == 0)
		{
			if(args.length > 7)
			{
				logs = args[7];
			}
			else
			{
				logs = context.getEnvironment().getProperty("app.logs.home");
			}
		}
		
		// The three tuning options have no positional form; only a system property or the Spring
		// property supplies them.
		idleTime = System.getProperty("idleTime");
		if(idleTime == null || idleTime.trim().length() == 0)
		{
			idleTime = context.getEnvironment().getProperty("app.max.idletime");
		}
		
		maxHeaderSize = System.getProperty("maxHeaderSize");
		if(maxHeaderSize == null || maxHeaderSize.trim().length() == 0)
		{
			maxHeaderSize = context.getEnvironment().getProperty("app.max.headersize");
		}
		
		maxThreads = System.getProperty("maxThreads");
		if(maxThreads == null || maxThreads.trim().length() == 0)
		{
			maxThreads = context.getEnvironment().getProperty("app.max.threads");
		}
		
		// Properties.setProperty rejects null values with a NullPointerException, so every option
		// here must resolve to a value from one of its three sources.
		Properties props = new Properties();
		props.setProperty("host", host);
		props.setProperty("port", port);
		props.setProperty("httpsEnable", httpsEnable);
		props.setProperty("httpsPort", httpsPort);
		props.setProperty("keystorePath", keystorePath);
		props.setProperty("keystorePassword", keystorePassword);
		props.setProperty("keymanagerPassword", keymanagerPassword);
		props.setProperty("logsHome", logs);
		props.setProperty("idleTime", idleTime);
		props.setProperty("maxThreads", maxThreads);
		props.setProperty("maxHeaderSize", maxHeaderSize);
		return props;
	}

	/* (non-Javadoc)
	 * @see com.sylatro.webjar.web.config.WebjarBootup#initApplicationContext()
	 */
	@Override
	public ApplicationContext initApplicationContext()
	{
		// spring annotation configuration context singleton
		AnnotationConfigApplicationContext context =
				WebjarSpringContext.getAnnotationConfigApplicationContext();
		
		// register shutdown hook
		context.registerShutdownHook();
		
		LOGGER.info("Application context initialized");
		// The context returned is the shared instance from WebjarSpringContext, the same one
		// WebjarSpringProvider bridges into HK2.
		return context;
	}

	/* (non-Javadoc)
	 * @see com.sylatro.webjar.web.config.WebjarBootup#initStartupService(org.springframework.context.ApplicationContext)
	 */
	@Override
	public WebjarBootup initStartupService(ApplicationContext context)
	{
		// Looks up the StartupService bean by type and runs its initialize before the server is
		// created; returning this lets main chain startServer.
		StartupService startup = context.getBean(StartupService.class);
		startup.initialize();
		return this;
	}

	/* (non-Javadoc)
	 * @see com.sylatro.webjar.web.config.WebjarBootup#startServer(java.util.Properties, org.springframework.context.ApplicationContext)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void startServer(Properties options, ApplicationContext context)
	{
		// run the embedded server 
		try
		{
			// we have a class name we need to load dynamically
			String serverName = context.getEnvironment().getProperty("app.server.class");
			// use the class name to get the class and its
			// constructor taking the application context
			// and the startup options
			Class clazz = Class.forName(serverName);
			// getConstructor finds only a public constructor taking exactly (ApplicationContext,
			// Properties), so the class named by app.server.class must declare one. The new
			// instance is not kept, so starting the server is left to that constructor.
			Constructor ctor = clazz.getConstructor(ApplicationContext.class, Properties.class);
			ctor.newInstance(context, options);
		}
		catch(Exception e)
		{
			// Failures are logged and end the program with an error status.
			LOGGER.error("Could not start server", e);
			// A missing app.server.class makes Class.forName throw, which lands here too, so the
			// process exits with status 1 and main never logs its start message.
			System.exit(1);
		}
	}

	/* (non-Javadoc)
	 * @see com.sylatro.webjar.web.config.WebjarBootup#onShutdown()
	 */
	@Override
	public void onShutdown()
	{
	}
}

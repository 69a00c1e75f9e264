/*
 * Declares the Spring configuration for the application and keeps one lazily created annotation
 * context built from it, which the runner and the HK2 provider both obtain through the
 * synchronized accessor.
 */
package com.sylatro.webjar.web.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;

/**
 * Both property files are required because ignoreResourceNotFound is false: if
 * app-config.properties is absent from the working directory, building the context fails. For a
 * key set in both, the file value overrides the classpath default.
 */
@Configuration
@PropertySource(value = { 
		"classpath:config/app-default.properties",
        "file:app-config.properties"
    }, ignoreResourceNotFound = false)
@ComponentScan({
	"com.sylatro.webjar.web",
	"com.sylatro.webjar.service",
	"com.sylatro.webjar.dao"
	})
public class WebjarSpringContext
{
    private static AnnotationConfigApplicationContext ctx = null;
	private static final Logger LOG = LoggerFactory
			.getLogger(AnnotationConfigApplicationContext.class);

    /**
     * Allows @Value dependency injection through @PropertySources annotations.
     */
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer()
    {
        return new PropertySourcesPlaceholderConfigurer();
    }

    /**
     * Lazily creates the singleton application context.
     * 
     * @return AnnotationConfigApplicationContext
     */
    @SuppressWarnings("resource")
	public static synchronized AnnotationConfigApplicationContext getAnnotationConfigApplicationContext()
	{
    	// Creation happens once under the class lock; later calls return the same context.
    	if(ctx == null)
    	{
			ctx = new AnnotationConfigApplicationContext(WebjarSpringContext.class);
			ctx.registerShutdownHook();
			LOG.info("{} context created", WebjarSpringContext.class.getName());
    	}
    	return ctx;
	}
}

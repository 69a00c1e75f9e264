package com.sylatro.webjar.web.config;

import com.sylatro.webjar.web.provider.AppExceptionMapper;
import com.sylatro.webjar.web.provider.AppObjectMapper;
import com.sylatro.webjar.web.provider.AuthRequestFilter;
import com.sylatro.webjar.web.provider.AuthResponseFilter;
import com.sylatro.webjar.web.provider.CORSResponseFilter;
import com.sylatro.webjar.web.provider.UserAccountBinder;
import com.sylatro.webjar.web.twig.TwigMvcFeature;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.logging.LoggingFeature;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;

/**
 * Jersey setup. Resources are found only under com.sylatro.webjar.web.resource. Twig templates
 * resolve under the "www" base path and are not cached. Authentication runs through the request
 * and response filters registered here.
 */
public class WebjarRestConfig extends ResourceConfig
{
  	/**
  	 * UserAccountBinder is registered as an instance. Every other provider is registered by class,
  	 * so Jersey creates those itself.
  	 */
  	public WebjarRestConfig()
	{
		// use package scanning to discover
    	// your root resource classes
		packages("com.sylatro.webjar.web.resource");
		
		// register the Jackson JSON feature
		this.register(JacksonFeature.class);
		
		// set up logging
		this.property("jersey.config.server.logging.verbosity", 
			LoggingFeature.Verbosity.PAYLOAD_ANY);
		
		// register the role-based security model feature
		this.register(RolesAllowedDynamicFeature.class);
		
		// register the multi-part feature for accepting 
		// and transferring files like uploads and downloads
		this.register(MultiPartFeature.class);
		
		// MVC feature configuration with the choice of templating engine 
		// is done using a property. There is also the templateBasePath 
		// property that defines the base path for template resolution.
		this.property("jersey.config.server.mvc.templateBasePath.twig", 
			"www");
		
		// disable template caching
		this.property("jersey.config.server.mvc.caching.twig", 
			false);
		
		// register the Twig MVC feature referenced by jersey.config.server.mvc.templateBasePath.twig
		this.register(TwigMvcFeature.class);
		
		// custom ObjectMapper provider
		this.register(AppObjectMapper.class);
		
	    // add the application exception mapper
	    this.register(AppExceptionMapper.class);
	    
	    // add the CORS response filter
	    this.register(CORSResponseFilter.class);
	    
	    // filter requests for authentication
	    this.register(AuthRequestFilter.class);
	    
	    // filter responses for authentication
	    this.register(AuthResponseFilter.class);
	    
	    // add the user account binder
	    this.register(new UserAccountBinder());
	}
}

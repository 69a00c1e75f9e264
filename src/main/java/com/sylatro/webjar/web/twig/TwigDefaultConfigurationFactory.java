/*
 * Builds Jtwig's default environment once, in the constructor, from an empty configuration, and
 * returns that same instance on every getEnvironment call.
 */
package com.sylatro.webjar.web.twig;

import javax.servlet.ServletContext;

import org.jtwig.environment.Environment;
import org.jtwig.environment.EnvironmentConfigurationBuilder;
import org.jtwig.environment.EnvironmentFactory;

/**
 * Gives Jtwig's default environment, built once for the servlet context.
 */
public class TwigDefaultConfigurationFactory implements TwigConfigurationFactory {

	private final Environment environment;

	public TwigDefaultConfigurationFactory(ServletContext servletContext) {
		environment = new EnvironmentFactory().create(EnvironmentConfigurationBuilder.configuration().build());
	}

	@Override
	public Environment getEnvironment() {
		return environment;
	}
}

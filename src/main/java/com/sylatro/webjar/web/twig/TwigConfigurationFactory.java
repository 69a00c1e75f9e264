/*
 * Supplies the Jtwig environment used when templates are built.
 */
package com.sylatro.webjar.web.twig;

import org.jtwig.environment.Environment;

public interface TwigConfigurationFactory {

	Environment getEnvironment();
}

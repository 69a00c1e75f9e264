package com.sylatro.webjar.web.util;

import ch.qos.logback.classic.BasicConfigurator;

/**
 * Adds nothing, so it behaves exactly like logback's BasicConfigurator.
 */
public class LogConfigurator extends BasicConfigurator {
	// Nothing to do
}

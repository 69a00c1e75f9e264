package com.sylatro.webjar.web.twig;

import javax.ws.rs.ConstrainedTo;
import javax.ws.rs.RuntimeType;
import javax.ws.rs.core.Configuration;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.FeatureContext;

import org.glassfish.jersey.server.mvc.MvcFeature;

/**
 * Feature that enables MVC support using the Twig (Jtwig) template engine.
 *
 */
@ConstrainedTo(RuntimeType.SERVER)
public class TwigMvcFeature implements Feature {

	private static final String SUFFIX = ".twig";

	/**
	 * Base path of the Twig templates.
	 */
	public static final String TEMPLATE_BASE_PATH = "jersey.config.server.mvc.templateBasePath.twig";

	/**
	 * Whether templates should be cached after they have been read.
	 */
	public static final String CACHE_TEMPLATES = "jersey.config.server.mvc.caching.twig";

	/**
	 * Custom {@link TwigConfigurationFactory} implementation used to configure
	 * the template environment.
	 */
	public static final String TEMPLATE_OBJECT_FACTORY = "jersey.config.server.mvc.factory.twig";

	/**
	 * Encoding used for the Twig templates.
	 */
	public static final String ENCODING = "jersey.config.server.mvc.encoding.twig";

	/**
	 * Returns true only when this call registered the processor.
	 */
	@Override
	public boolean configure(final FeatureContext context) {
		final Configuration config = context.getConfiguration();

		// Returning false means the processor was already registered, so this feature adds
		// nothing.
		if (!config.isRegistered(TwigViewProcessor.class)) {
			context.register(TwigViewProcessor.class);

			// MvcFeature is added only if absent, to avoid registering it twice.
			if (!config.isRegistered(MvcFeature.class)) {
				context.register(MvcFeature.class);
			}

			return true;
		}

		return false;
	}
}

/*
 * Renders Jersey MVC Viewables with Jtwig templates. Jersey's template processor base class
 * locates the template for a view and passes its path to resolve. resolve binds that file to the
 * factory's environment, and writeTo renders it with the viewable's model into the response
 * stream. The factory is taken from the configuration when one is set there, and otherwise a
 * default is built from the servlet context.
 */
package com.sylatro.webjar.web.twig;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Paths;

import javax.inject.Inject;
import javax.servlet.ServletContext;
import javax.ws.rs.core.Configuration;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.jersey.internal.util.collection.Value;
import org.glassfish.jersey.server.mvc.Viewable;
import org.glassfish.jersey.server.mvc.spi.AbstractTemplateProcessor;
import org.jtwig.JtwigModel;
import org.jtwig.JtwigTemplate;
import org.jtwig.resource.reference.ResourceReference;

/**
 * Twig view processor for processing Viewables with .twig templates using
 * Jtwig.
 * <p/>
 * The processor extends the generic {@link AbstractTemplateProcessor} and
 * resolves the actual location of a template to a {@link JtwigTemplate}
 * instance.
 *
 */
public class TwigViewProcessor extends AbstractTemplateProcessor<JtwigTemplate> {

	/**
	 * Every template built by resolve takes its environment from this factory.
	 */
	protected final TwigConfigurationFactory factory;

	@Inject
	public TwigViewProcessor(final Configuration config, final ServiceLocator serviceLocator,
			final ServletContext servletContext) {
		// The suffix "twig" selects this processor's configuration properties, and the array lists
		// the accepted template file extensions.
		super(config, servletContext, "twig", new String[] { "twig", "html" });
		factory = this.getTemplateObjectFactory(serviceLocator, TwigConfigurationFactory.class,
				new Value<TwigConfigurationFactory>() {

					@Override
					public TwigConfigurationFactory get() {
						return new TwigDefaultConfigurationFactory(servletContext);
					}
				});
	}

	@Override
	public void writeTo(final JtwigTemplate t, final Viewable viewable, final MediaType mediaType,
			final MultivaluedMap<String, Object> httpHeaders, final OutputStream out) throws IOException {
		Object model = viewable.getModel();
		// A model that is already a JtwigModel is used as is; any other object is wrapped so that
		// templates reach it as the variable model.
		if (!(model instanceof JtwigModel)) {
			model = JtwigModel.newModel().with("model", viewable.getModel());
		}

		// Sets the Content-Type header and returns its charset, so the bytes written match the
		// declared encoding.
		Charset encoding = setContentType(mediaType, httpHeaders);

		t.render((JtwigModel) model, new PrintStream(out, true, encoding.toString()));
	}

	@Override
	protected JtwigTemplate resolve(String templatePath, Reader reader) throws Exception {

		// The path is made absolute against the working directory and referenced as a file
		// resource, so Jtwig reads the template from the file system.
		ResourceReference resource = new ResourceReference("file", Paths.get(templatePath).toFile().getAbsolutePath());
		return new JtwigTemplate(factory.getEnvironment(), resource);
	}
}

/*
 * Makes Spring beans reachable from Jersey's HK2 injection: during initialize it installs the
 * HK2-Spring bridge on the service locator, bridges the shared Spring context's bean factory, and
 * commits a singleton factory binding that serves BasicsService from that context. bind declines
 * every component, so this provider adds no per-class bindings.
 */
package com.sylatro.webjar.web.config;

import com.sylatro.webjar.service.api.BasicsService;

import java.lang.annotation.Annotation;
import java.util.Set;

import javax.inject.Singleton;
import javax.ws.rs.ext.Provider;

import org.glassfish.hk2.api.DynamicConfiguration;
import org.glassfish.hk2.api.DynamicConfigurationService;
import org.glassfish.hk2.api.Factory;
import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.hk2.utilities.binding.BindingBuilderFactory;
import org.glassfish.jersey.server.spi.ComponentProvider;
import org.jvnet.hk2.spring.bridge.api.SpringBridge;
import org.jvnet.hk2.spring.bridge.api.SpringIntoHK2Bridge;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Bridges the Spring application context into HK2 and binds
 * the BasicsService factory.
 */
@Provider
public class WebjarSpringProvider implements ComponentProvider
{
	private static final Logger LOGGER = LoggerFactory
			.getLogger(WebjarSpringProvider.class);

	private static class BasicsServiceFactory implements Factory<BasicsService>
	{
		@Override
		public BasicsService provide()
		{
			LOGGER.info("Providing '{}' from {}", BasicsService.class.getName(), WebjarSpringProvider.class.getName());
			// Each call fetches the bean by type from the shared Spring context; with the
			// Singleton scope bound below, HK2 keeps the first instance it gets.
			return context.getBean(BasicsService.class);
		}

		@Override
		public void dispose(BasicsService instance)
		{
		}
	}

	/**
	 * Initialising this class obtains, and if needed creates, the shared Spring context.
	 */
	private static final ApplicationContext context = WebjarSpringContext
			.getAnnotationConfigApplicationContext();

	/**
	 * Bridges the Spring bean factory and adds the dynamic BasicsService binding
	 */
	public void initialize(ServiceLocator serviceLocator)
	{
		// The bridge has to be initialized on the locator before SpringIntoHK2Bridge can be looked
		// up from it.
		SpringBridge.getSpringBridge().initializeSpringBridge(serviceLocator);

		SpringIntoHK2Bridge springBridge = serviceLocator.getService(
				SpringIntoHK2Bridge.class, new Annotation[0]);

		springBridge.bridgeSpringBeanFactory(context);

		DynamicConfigurationService dynamicConfigService = serviceLocator
				.getService(DynamicConfigurationService.class,
						new Annotation[0]);
		DynamicConfiguration dynamicConfiguration = dynamicConfigService
				.createDynamicConfiguration();

		BindingBuilderFactory.addBinding(BindingBuilderFactory
				.newFactoryBinder(new BasicsServiceFactory()).to(
						BasicsService.class).in(Singleton.class), dynamicConfiguration);

		// The binding takes effect only once the dynamic configuration is committed.
		dynamicConfiguration.commit();

		LOGGER.info("initialized {} components provider", WebjarSpringProvider.class.getName());
	}

	public boolean bind(Class<?> component, Set<Class<?>> providerContracts)
	{
		// no components are bound by this provider
		return false;
	}

	public void done()
	{
	}
}

/*
 * Builds Jersey JAX-RS clients and uses them for a small manual check against local endpoints.
 * Both factories register the same three providers: the application object mapper, Jackson JSON
 * support and request/response logging. The SSL variant also loads a client trust store and key
 * store, named as relative file paths, into an SSLContext. main sends three GET requests, one
 * plain and two over SSL, each in its own try block so that a failure prints its message and the
 * next request still runs.
 */
package com.sylatro.webjar.web.rest;

import com.sylatro.webjar.web.provider.AppObjectMapper;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.SslConfigurator;
import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.logging.LoggingFeature;

public class WebjarClient {

	/**
	 * Only the static factories and main are meant to be used, so no instances are created.
	 */
	private WebjarClient() {
	}

	public static Client createClient() {
		ClientConfig config = new ClientConfig();
		config.register(AppObjectMapper.class);
		config.register(JacksonFeature.class);
		config.register(LoggingFeature.class);

		return ClientBuilder.newClient(config);
	}

	public static Client createSslClient() {
		SslConfigurator sslConfig = SslConfigurator.newInstance().trustStoreFile("truststore_client")
				.trustStorePassword("<password>").keyStoreFile("keystore_client").keyPassword("<password>")
				.securityProtocol("SSL");

		// The store files are read when this is called, so a missing or unreadable store fails
		// here before any client is built.
		SSLContext sslContext = sslConfig.createSSLContext();

		ClientConfig config = new ClientConfig();
		config.register(AppObjectMapper.class);
		config.register(JacksonFeature.class);
		config.register(LoggingFeature.class);

		// The builder combines the shared provider config with the SSL context, and each call
		// returns a new client.
		return ClientBuilder.newBuilder().withConfig(config).sslContext(sslContext).build();
	}

	public static void main(String... args) {

		try {
			WebTarget target = WebjarClient.createClient().target("Http://localhost:8081/hello");

			String response = target.request(MediaType.TEXT_PLAIN).get(String.class);

			System.out.println(response);
		} catch (Exception ex) {
			System.out.println("error -> " + ex.getMessage());
		}

		try {
			WebTarget sslTarget = WebjarClient.createSslClient().target("Https://localhost:8443/home");

			String sslResponse = sslTarget.request(MediaType.TEXT_HTML).get(String.class);

			System.out.println(sslResponse);
		} catch (Exception ex) {
			System.out.println("error -> " + ex.getMessage());
		}

		try {
			// The address-like segment is placed in the URL path exactly as written.
			WebTarget sslTarget = WebjarClient.createSslClient().target("Https://localhost:8443/user/jdoe@mail.example");

			String sslResponse = sslTarget.request(MediaType.APPLICATION_JSON).get(String.class);

			System.out.println(sslResponse);
		} catch (Exception ex) {
			System.out.println("error -> " + ex.getMessage());
		}
	}
}

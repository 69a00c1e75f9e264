/*
 * Redirects plain-HTTP requests to HTTPS on a configured port when enabled, and otherwise passes
 * each request straight down the chain. Both settings come in through the constructor and stay
 * fixed for the life of the filter.
 */
package com.sylatro.webjar.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpsFilter implements Filter {
	
	public static final Logger LOG = LoggerFactory.getLogger(HttpsFilter.class);
	
	/** The filter configuration object we are associated with.  If
	    this value is null, this filter instance is not currently
	 configured.  */
	protected FilterConfig filterConfig;
	
	/**
	 * When false, doFilter does no checks and only forwards the request.
	 */
	private final Boolean enable;
	private final Integer port;
	
	public HttpsFilter(Boolean enable, Integer port) {
		this.enable = enable;
		this.port = port;
	}
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		if (enable) {
			HttpServletRequest httpRequest = (HttpServletRequest)request;
			HttpServletResponse httpResponse = (HttpServletResponse)response;

			String incomingUrl = httpRequest.getRequestURL().toString();

			if (! httpRequest.isSecure()) {
				LOG.info("redirecting {} to secure protocol", incomingUrl);
				
				String newUrl = incomingUrl.replace("http://", "https://").replaceAll("(:\\d+?\\/)", ":" + port + "/");
				// getRequestURL leaves out the query string, so it is appended back by hand.
				if (httpRequest.getQueryString() != null) {
					newUrl += "?" + httpRequest.getQueryString();
				}
				
				httpResponse.sendRedirect(newUrl);
				// Returning here keeps the insecure request from reaching the rest of the chain.
				return;
			}
		}
		
		chain.doFilter(request, response);
	}
	
	@Override
	public void destroy() { }
}

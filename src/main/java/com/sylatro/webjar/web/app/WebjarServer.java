/*
 * Supplies WebjarRestConfig as the Jersey resources; constructing it starts Jetty and blocks until
 * the server stops.
 */
package com.sylatro.webjar.web.app;

import com.sylatro.webjar.web.config.WebjarRestConfig;

import java.util.Properties;

import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.ApplicationContext;

public class WebjarServer extends AbstractAppServer {

    public WebjarServer(ApplicationContext ctx, Properties startOptions) throws Exception {
        super(ctx, startOptions);
    }

    @Override
    public ResourceConfig getResourceConfig() {    
        return new WebjarRestConfig();
    }

}

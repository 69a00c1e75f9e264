/*
 * Builds and runs an embedded Jetty server entirely inside the constructor, which blocks until the
 * server stops. The start options give the thread pool size, an HTTP connector and an optional
 * HTTPS connector. A Spring-managed ManagedProperties bean is registered with the platform MBean
 * server, and Jetty's components are exposed there as well. Requests pass through a handler list
 * that tries static assets first and then a servlet context. That context runs the filters and a
 * Jersey servlet built from the subclass's getResourceConfig.
 */
package com.sylatro.webjar.web.app;

import com.sylatro.webjar.web.filter.AuthTokenFilter;
import com.sylatro.webjar.web.filter.EncodingFilter;
import com.sylatro.webjar.web.filter.HttpsFilter;
import com.sylatro.webjar.web.filter.LogoutFilter;
import com.sylatro.webjar.web.mbean.ManagedProperties;

import java.lang.management.ManagementFactory;
import java.util.EnumSet;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.DispatcherType;

import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.session.HashSessionManager;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * This class is described as follows: 
 * <p> 
 * A configured instance of Jetty Server
 * implementation supporting handling of RESTful requests and static content hosting.
 * </p>
 * <p>
 * This class is initialized with the following Servlet Filters: 
 * <ul>
 * <li>
 * <strong>Authentication:</strong> provides inspection of cookie and request header contents
 * to implement an Authentication token scheme for secured resource access
 * </li>
 * <li>
 * <strong>Encoding:</strong> assures proper encoding of requests and responses
 * </li>
 * </ul>
 * </p>
 */
public abstract class AbstractAppServer {
    
    protected static final Logger LOG = LoggerFactory.getLogger(AbstractAppServer.class);
    
    protected final ApplicationContext ctx;
    
    public abstract ResourceConfig getResourceConfig();
    
    public AbstractAppServer(ApplicationContext ctx, Properties startOptions) throws Exception {
        this.ctx = ctx;
        //setup Jetty server to handle application requests and serve static content
        Server server = new Server();
        
        QueuedThreadPool threadPool = new QueuedThreadPool();
        threadPool.setMaxThreads(Integer.valueOf(startOptions.getProperty("maxThreads")));
        server.setThreadPool(threadPool);
        
        SelectChannelConnector httpConnector = new SelectChannelConnector();
        httpConnector.setHost(startOptions.getProperty("host"));
        httpConnector.setPort(Integer.valueOf(startOptions.getProperty("port")));
        httpConnector.setMaxIdleTime(Integer.valueOf(startOptions.getProperty("idleTime")));
        httpConnector.setRequestHeaderSize(Integer.valueOf(startOptions.getProperty("maxHeaderSize")));
        server.addConnector(httpConnector);
        
        // Boolean.valueOf yields true only for the text true, ignoring case; a missing key leaves
        // HTTPS off.
        if(Boolean.valueOf(startOptions.getProperty("httpsEnable"))) {
            SslContextFactory sslContextFactory = new SslContextFactory();
            sslContextFactory.setKeyStorePath(startOptions.getProperty("keystorePath"));
            sslContextFactory.setKeyStorePassword(startOptions.getProperty("keystorePassword"));
            sslContextFactory.setKeyManagerPassword(startOptions.getProperty("keymanagerPassword"));
            
            SslSelectChannelConnector sslConnector = new SslSelectChannelConnector(sslContextFactory);
            sslConnector.setHost(startOptions.getProperty("host"));
            sslConnector.setPort(Integer.valueOf(startOptions.getProperty("httpsPort")));
            sslConnector.setMaxIdleTime(Integer.valueOf(startOptions.getProperty("idleTime")));
            sslConnector.setRequestHeaderSize(Integer.valueOf(startOptions.getProperty("maxHeaderSize")));
            server.addConnector(sslConnector);
        }
        
        server.setDumpAfterStart(false);
        server.setDumpBeforeStop(false);
        // Jetty registers its own shutdown hook, so the server is stopped when the JVM exits.
        server.setStopAtShutdown(true);
        
        //enable JMX support
        ObjectName name = new ObjectName(String.format("%s:type=%s", "com.sylatro.webjar", ManagedProperties.class.getSimpleName()));
        ManagedProperties mbean = ctx.getBean(ManagedProperties.class);
    
        MBeanServer mbServer = ManagementFactory.getPlatformMBeanServer();
        mbServer.registerMBean(mbean, name);
        
        MBeanContainer mbContainer = new MBeanContainer(mbServer);
        server.getContainer().addEventListener(mbContainer);
        server.addBean(mbContainer);
        
        //setup content handlers; REST controllers and static assets
        ServletContextHandler servletHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        servletHandler.setContextPath("/");
        
        // getResourceConfig is called while the superclass constructor is still running, so a
        // subclass implementation must not depend on its own instance fields.
        ServletHolder restServlet = 
                new ServletHolder(new ServletContainer(getResourceConfig()));
        servletHandler.addServlet(restServlet, "/*");
        
        HttpsFilter httpsFilter = new HttpsFilter(Boolean.valueOf(startOptions.getProperty("httpsEnable")),Integer.valueOf(startOptions.getProperty("httpsPort")));
        // For the same mapping, filters run in the order they were added: the HTTPS filter first,
        // then encoding, then the auth token. The logout filter only applies to /admin/logout.
        servletHandler.addFilter(new FilterHolder(httpsFilter), "/*", EnumSet.of(DispatcherType.REQUEST));
        servletHandler.addFilter(new FilterHolder(new EncodingFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        servletHandler.addFilter(new FilterHolder(new AuthTokenFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        servletHandler.addFilter(new FilterHolder(new LogoutFilter()), "/admin/logout", EnumSet.of(DispatcherType.REQUEST));
        
        HashSessionManager sessions = new HashSessionManager();
        SessionHandler sessionHandler = new SessionHandler(sessions);
        
        ContextHandlerCollection ctxHandlers = new ContextHandlerCollection();
        ctxHandlers.setHandlers(new Handler[]{ servletHandler });
        
        ResourceHandler resourceHandler = new ResourceHandler();
        resourceHandler.setResourceBase(ctx.getEnvironment().getProperty("app.assets.dir"));
        
        HandlerList handlers = new HandlerList();
        // HandlerList tries each handler in turn until one marks the request handled. A file under
        // app.assets.dir is therefore served before the servlet context, so its filters do not
        // apply to it, and it shadows any REST path with the same name. DefaultHandler answers
        // whatever is left.
        handlers.setHandlers(new Handler[] { sessionHandler, resourceHandler, ctxHandlers, new DefaultHandler() });
        
        server.setHandler(handlers);
        
        // Stops the session manager when the JVM shuts down; any failure is only logged, so the
        // rest of the shutdown can continue.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                LOG.info("executing Shutdown Hook");
                try {
                    sessions.doStop();
                } catch (Exception e) {
                    LOG.error("Problem running shutdown hook - '{}'",e.getMessage());
                }
            }
        });
        
        try {
            server.start();
            // join blocks the constructing thread until the server stops; destroy then runs even
            // if start or join throws.
            server.join();
        } finally {
            server.destroy();
        }
    }
    
    public ApplicationContext getApplicationContext() {
    	return ctx;
	}
	
}

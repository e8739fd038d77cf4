package com.ibm.cfs.rest.apis.internal;

import com.ibm.cfs.rest.apis.RestApi;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.ws.rs.ext.RuntimeDelegate;

import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;
import org.osgi.service.http.NamespaceException;
import org.restlet.engine.Engine;
import org.restlet.ext.jaxrs.internal.spi.RuntimeDelegateImpl;
import org.restlet.ext.servlet.ServerServlet;

/**
 * <p>
 * Whiteboard for REST APIs.  Each registered REST API is published as a 
 * Restlet servlet with the HTTP service.
 * </p>
 */
public class ApiWhiteboard {

    /**
     * Looked up once, when the class loads; used only for the severe registration errors.
     */
    private final static LocalizedMessages MESSAGES = Messages.getInstance();

    // REST APIs registered before the HTTP service was available.
    private static final List<RestApi> applications;

    static {
        // Set user classloader as root classloader to ensure resources are 
        // loaded from appropriate parent classloader.
        Engine.getInstance().setUserClassLoader(ApiWhiteboard.class.getClassLoader());

        // Explicitly set JAX-RS implementation instance
        RuntimeDelegate.setInstance(new RuntimeDelegateImpl());

        // startup, shutdown and registerRestApi all lock on this list.
        applications = new ArrayList<RestApi>();
    }

    public ApiWhiteboard() {
    }

    /**
     * Signals startup for the REST API.
     */
    public void startup() {
        // Publish all REST APIs registered prior to restlet servlet availability
        synchronized (applications) {
            // Published APIs stay in the list, so shutdown later unregisters them by base path.
            for (RestApi api : applications) {
                publishApi(api);
            }
        }
    }

    /**
     * Signals shutdown for the REST API.
     */
    public void shutdown() {
        // Unregister and deactivate all REST application services
        synchronized (applications) {
            for (RestApi api : applications) {
                Log.getInstance().finer(new StringBuilder("Unregistering ").append(api.getName()).toString());
                // Same alias that publishApi passed to registerServlet.
                try {
                    http.unregister(api.getBasePath());
                } catch (IllegalArgumentException e) {}
            }
        }

        Log.getInstance().finer("Shutdown JAX-RS service.");
    }


    /**
     * Null until setHttpService is called; while it is null, registerRestApi only queues APIs.
     */
    private HttpService http;

    /**
     * Sets the HTTP service exposed by the CFS core.
     *
     * @param http
     *     The HTTP servlet service exposed by the CFS core
     */
    public void setHttpService(HttpService http) {
        this.http = http;
    }


    /**
     * Registers a REST API.
     *
     * @param api
     *     The REST API to be registered
     */
    public void registerRestApi(RestApi api) {
        synchronized (applications) {
            // With no HTTP service yet, the API is kept for startup to publish.
            if (http == null) {
                applications.add(api);
                return;
            }
        }

        Log.getInstance().finer(new StringBuilder("Registering REST API: \"").append(api.getName()).append("\"").toString());
        publishApi(api);
    }

    /**
     * Relies on the static pending API in RestletComponent. It must be set before registerServlet,
     * which constructs the component, and cleared afterwards.
     */
    private void publishApi(RestApi api) {
        try {
            Log.getInstance().fine(new StringBuilder("Publishing JAX-RS API service ").append(api.getName()).append("...").toString());

            // Hand the API to the Restlet component, which picks it up when the
            // servlet creates the component during registration.
            RestletComponent.setJaxRsApi(api);

            // Register the HTTP servlet for the application.
            ServerServlet serverServlet = new ServerServlet();
            Properties initParams = new Properties();

            // Tells the Restlet ServerServlet which Component class to instantiate.
            initParams.put("org.restlet.component", RestletComponent.class.getName());

            HttpContext httpContext = http.createDefaultHttpContext();
            // HttpService registration will cause service initialization.  The component class will be
            // instantiated, at that time, by the restlet servlet and retrieve the pending REST API.
            http.registerServlet(api.getBasePath(), serverServlet, initParams, httpContext);

            // Log the registration
            Log.getInstance().fine(new StringBuilder("Published JAX-RS API service: ").append(api.getName()).append(" @ ").append(api.getBasePath()).toString());
        } catch (ServletException e) {
            // Failures are logged, not rethrown, so one failing API does not stop the others from
            // being published.
            e.printStackTrace();
            Log.getInstance().severe(MESSAGES.getDetailedMessage("apiwhiteboard.error.register.api",
                                                                 new Object[] {e.getMessage(),api.getName()}));
        } catch (NamespaceException e) {
            // The base path is already in use or is not a valid alias for the HTTP service.
            Log.getInstance().severe(MESSAGES.getDetailedMessage("apiwhiteboard.error.register.api.namespace",
                                                                 new Object[] {api.getName(),api.getBasePath()}));
        } finally {
            // Clear the pending REST API
            RestletComponent.unsetJaxRsApi();
        }
    }

    /**
     * Unregisters a REST API.
     *
     * @param application
     *     The REST API to be unregistered
     */
    public void unregisterRestApi(RestApi application) {
        // Removes the API from the pending list if it is there; otherwise nothing changes.
        synchronized (applications) {
            applications.remove(application);
        }

        // unregister throws IllegalArgumentException for a base path with no registration. It is
        // ignored, so an API that was never published still gets the log line.
        try {
            if (http != null) {
                http.unregister(application.getBasePath());
            }
        } catch (IllegalArgumentException e) {}
        Log.getInstance().fine(new StringBuilder("Unregistered JAX-RS API: \"").append(application.getName()).append("\"").toString());
    }

}

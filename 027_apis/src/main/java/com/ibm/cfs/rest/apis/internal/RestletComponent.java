package com.ibm.cfs.rest.apis.internal;

import com.ibm.cfs.rest.apis.RestApi;
import com.ibm.cfs.rest.apis.RestContext;
import com.ibm.cfs.rest.apis.RestFilter;

import java.util.List;

import org.restlet.Component;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.ext.jaxrs.JaxRsApplication;
import org.restlet.routing.Filter;

/**
 * Component for a Restlet application. Components retrieve dependencies from 
 * their core framework to server as foundation data providers for REST services.
 */
public class RestletComponent extends Component {

    /**
     * Handoff slot: ApiWhiteboard sets it just before registerServlet constructs this component
     * and clears it right after. It is read only in the constructor, under the same class lock the
     * synchronized static setters use.
     */
    private static RestApi api;

    @SuppressWarnings("javadoc")
    public RestletComponent() {

        // Turn off "Restlet" logging
        Context.getCurrentLogger().setLevel(java.util.logging.Level.OFF);

        // Make sure we don't try to do any static initialization in parallel here.
        synchronized (RestletComponent.class) {
            // Constructing a component outside a publish, with no pending API set, fails here.
            if (api == null) {
                throw new IllegalStateException(Messages.getInstance().getString("illegal.state.exception.no.rest.api"));
            }

            // Create the application for the retrieved API, with its filters.
            JaxRsApplication application = new RestletApplication(getContext().createChildContext(), api.getFilters());

            // Add the API.
            application.add(api.getApi());

            // Require authentication on the resource.
            if (api.isSecure()) {
                // Only secure APIs get an authenticator; it verifies against the API's own
                // authenticator list.
                CompositeAuthenticator guards = new CompositeAuthenticator(getContext().createChildContext(),api);

                // Link the authenticator to the application.
                application.setAuthenticator(guards);
            }

            // Attach the application to the default host.
            getDefaultHost().attach(application);
        }
    }

    /**
     * Runs the REST filters before the request is handled.
     */
    private class RestletFilter extends Filter {
        private List<RestFilter> filters;
        /**
        * Creates the filter.
        * 
        * @param context
        *     The context.
        */
        public RestletFilter(Context context) {
            super(context);
        }

        /**
         * Process a set of REST filters.
         *
         * @param request client request.
         * @param response  response associated.
         * @return STOP if a filter rejected the request; otherwise CONTINUE.
         */
        @Override
        protected int beforeHandle(Request request, Response response) {
            // A null filter list lets every request through.
            if(filters!=null) {
                for (RestFilter filter : filters) {
                    // Each filter gets a fresh RestContext built from the request.
                    RestContext context = (new RestContextConverter(request,response)).convert();
                    if (!filter.filter(context)) {
                        (new RestletContextConverter(context,request,response)).convert();
                        // The first rejecting filter ends the request, and the remaining filters
                        // and the resource are skipped. The error set on its context goes to the
                        // response.
                        return Filter.STOP;
                    }
                }
            }
            return Filter.CONTINUE;
        }

        /**
         * Sets the REST filters.
         *
         * @param filters
         *     The REST filters to run.
         */
        public void setFilter(List<RestFilter> filters) {
            this.filters=filters;
        }

    }

    /**
     * Restlet application.
     */
    private class RestletApplication extends JaxRsApplication {
        private List<RestFilter> filters;

        /**
         * Constructor for a Restlet application.
         *
         * @param context
         *     Application context.
         * @param filters
         *     Set of filters.
         */
        public RestletApplication(Context context, List<RestFilter> filters) {
            super(context);
            this.filters=filters;
        }

        /**
         * Creates the root Restlet that will receive all incoming calls. <br>
         */
        @Override
        public Restlet createInboundRoot() {
            // Wraps the JAX-RS root so the filters run before any resource method is reached.
            RestletFilter filter = new RestletFilter(getContext());
            filter.setFilter(filters);
            filter.setNext(super.createInboundRoot());
            return filter;
        }
    }

    /**
     * Sets the REST API to be used by the next component created.
     *
     * @param api
     *     REST application representation.
     */
    public synchronized static void setJaxRsApi(RestApi api) {
        RestletComponent.api = api;
    }

    /**
     * Clears the REST API association.
     */
    public synchronized static void unsetJaxRsApi() {
        api = null;
    }
}

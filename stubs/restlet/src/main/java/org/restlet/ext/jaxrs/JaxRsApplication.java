// Stand-in for Restlet's JaxRsApplication: authenticator (if set) in front of Jersey 1.x, which serves the added JAX-RS applications.
package org.restlet.ext.jaxrs;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.Status;
import org.restlet.security.ChallengeAuthenticator;

import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.core.provider.AbstractMessageReaderWriterProvider;
import com.sun.jersey.spi.container.servlet.ServletContainer;

public class JaxRsApplication extends Restlet {
    private final CopyOnWriteArrayList<Application> applications = new CopyOnWriteArrayList<Application>();
    private volatile ChallengeAuthenticator authenticator;
    private volatile Restlet root;
    private ServletContainer jersey;

    public JaxRsApplication(Context context) {
        super(context);
    }

    public boolean add(Application application) {
        return applications.add(application);
    }

    public void setAuthenticator(ChallengeAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    /** The authenticator, when set, in front of the JAX-RS dispatcher. */
    public Restlet createInboundRoot() {
        Restlet dispatcher = new Restlet(getContext()) {
            @Override
            public void handle(Request request, Response response) {
                dispatch(request, response);
            }
        };
        if (authenticator != null) {
            authenticator.setNext(dispatcher);
            return authenticator;
        }
        return dispatcher;
    }

    @Override
    public void handle(Request request, Response response) {
        if (root == null) {
            synchronized (this) {
                if (root == null) {
                    root = createInboundRoot();
                }
            }
        }
        root.handle(request, response);
    }

    private void dispatch(final Request request, Response response) {
        HttpServletRequest http = new HttpServletRequestWrapper(request.getHttpServletRequest()) {
            @Override
            public Principal getUserPrincipal() {
                final ChallengeResponse cr = request.getChallengeResponse();
                if (cr == null || !request.getClientInfo().isAuthenticated()) {
                    return null;
                }
                return new Principal() {
                    public String getName() {
                        return cr.getIdentifier();
                    }
                };
            }

            @Override
            public String getRemoteUser() {
                Principal p = getUserPrincipal();
                return p == null ? null : p.getName();
            }

            @Override
            public String getAuthType() {
                return getUserPrincipal() == null ? null : BASIC_AUTH;
            }

            @Override
            public boolean isUserInRole(String role) {
                // Every role check fails here, while Restlet's JaxRsApplication asks a role
                // checker set on it.
                return false;
            }
        };
        try {
            jersey(http.getServletContext()).service(http, response.getHttpServletResponse());
        } catch (ServletException | IOException e) {
            Context.getCurrentLogger().log(java.util.logging.Level.SEVERE, e.getMessage(), e);
            response.setStatus(Status.SERVER_ERROR_INTERNAL);
        }
    }

    /** Restlet writes any character entity (a StringBuilder, say) as text; Jersey has a writer for String only. */
    @Provider
    public static class CharSequenceWriter implements MessageBodyWriter<CharSequence> {
        public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
            return type != String.class && CharSequence.class.isAssignableFrom(type);
        }

        public long getSize(CharSequence entity, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
            return -1;
        }

        public void writeTo(CharSequence entity, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                MultivaluedMap<String, Object> headers, OutputStream out) throws IOException {
            AbstractMessageReaderWriterProvider.writeToAsString(entity.toString(), out, mediaType);
        }
    }

    private synchronized ServletContainer jersey(final ServletContext servletContext) throws ServletException {
        if (jersey == null) {
            DefaultResourceConfig all = new DefaultResourceConfig() {
                @Override
                public Set<Class<?>> getClasses() {
                    Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
                    classes.add(CharSequenceWriter.class);
                    for (Application a : applications) {
                        if (a.getClasses() != null) {
                            classes.addAll(a.getClasses());
                        }
                    }
                    return classes;
                }
            };
            // Added to the config's own set, which Jersey also fills (the servlet request and response it injects).
            for (Application a : applications) {
                if (a.getSingletons() != null) {
                    all.getSingletons().addAll(a.getSingletons());
                }
            }
            all.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, true);
            final Map<String, String> params = new HashMap<String, String>();
            ServletContainer container = new ServletContainer(all);
            container.init(new ServletConfig() {
                public String getServletName() {
                    return "restlet-jaxrs";
                }

                public ServletContext getServletContext() {
                    return servletContext;
                }

                public String getInitParameter(String name) {
                    return params.get(name);
                }

                public Enumeration<String> getInitParameterNames() {
                    return Collections.enumeration(params.keySet());
                }
            });
            jersey = container;
        }
        return jersey;
    }
}

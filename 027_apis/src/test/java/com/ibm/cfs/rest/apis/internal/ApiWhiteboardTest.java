/*
 * Starts an embedded Jetty server on a free port and gives ApiWhiteboard a proxy HttpService that
 * mounts every servlet it registers into Jetty. It then registers TestApi under /t and calls
 * /t/whoami over HttpURLConnection. The request passes the API's filter and its two authenticators
 * before it reaches the JAX-RS resource, which answers with the authenticated user's name. The
 * tests check basic credentials, a token that is accepted and renewed through a Set-Cookie header,
 * and a filter that stops French requests with its own error body. All tests share one server,
 * which is stopped after the last test.
 */
package com.ibm.cfs.rest.apis.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.app.services.TokenAuthenticator;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.core.resources.SimpleToken;
import com.ibm.cfs.rest.apis.RestApi;
import com.ibm.cfs.rest.apis.RestContext;
import com.ibm.cfs.rest.apis.RestFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.Servlet;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.service.http.HttpContext;
import org.osgi.service.http.HttpService;

/**
 * Publishes a REST API through the whiteboard into a servlet container and calls it over HTTP:
 * the Restlet component, its filters and authenticators in front of Jersey.
 */
public class ApiWhiteboardTest {

    private static Server server;
    private static String base;

    /**
     * Returns the principal name from the security context, so the response body shows which user
     * the authenticators accepted.
     */
    @Path("whoami")
    public static class WhoAmI {
        @GET
        public String get(@Context SecurityContext security) {
            return security.getUserPrincipal().getName();
        }
    }

    @BeforeClass
    public static void publish() throws Exception {
        // Port 0 lets the system pick a free port; the actual port is read from the connector
        // after start.
        server = new Server(0);
        final ServletContextHandler handler = new ServletContextHandler();
        server.setHandler(handler);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();

        ApiWhiteboard whiteboard = new ApiWhiteboard();
        // Only registerServlet does anything: it mounts the servlet in Jetty with the given init
        // parameters. Every other method, createDefaultHttpContext included, returns null.
        whiteboard.setHttpService((HttpService) java.lang.reflect.Proxy.newProxyInstance(
                HttpService.class.getClassLoader(), new Class<?>[] {HttpService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("registerServlet")) {
                        // args[0] is the alias, args[1] the servlet and args[2] the init
                        // parameters, which are copied one by one onto the holder.
                        ServletHolder holder = new ServletHolder((Servlet) args[1]);
                        Dictionary<?, ?> params = (Dictionary<?, ?>) args[2];
                        for (Enumeration<?> e = params.keys(); e.hasMoreElements();) {
                            Object key = e.nextElement();
                            holder.setInitParameter((String) key, (String) params.get(key));
                        }
                        handler.addServlet(holder, args[0] + "/*");
                        holder.getServlet(); // initialises the servlet now, as the HTTP service does
                    }
                    return method.getName().equals("createDefaultHttpContext") ? (HttpContext) null : null;
                }));
        // Registration goes through the proxy above, which mounts the API's servlet under /t.
        whiteboard.registerRestApi(new TestApi());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void basicCredentialsAreVerified() throws Exception {
        // call joins the status and body with a space, so "200 admin" means the request was
        // accepted as admin.
        assertEquals("200 admin", call(basic("admin", "secret"), null));
        assertTrue(call(basic("admin", "wrong"), null).startsWith("401"));
        // With neither an Authorization nor a token header, the call is refused.
        assertTrue(call(null, null).startsWith("401"));
    }

    @Test
    public void malformedEscapeInPasswordIsRefusedAsBadCredentials() throws Exception {
        // A password with a lone percent sign, not followed by two hex digits, must end in a 401
        // like any wrong password, not in another error status.
        assertTrue(call(basic("admin", "50%"), null).startsWith("401"));
    }

    @Test
    public void tokenIsVerifiedAndRenewed() throws Exception {
        // "good-token" is accepted because Token.renew returns a SimpleToken for it. The response
        // must then set a cookie named after the token header field X-Token, with a value starting
        // with "renewed".
        HttpURLConnection c = open("/t/whoami", null, "good-token");
        assertEquals(200, c.getResponseCode());
        assertEquals("admin", read(c.getInputStream()));
        assertNotNull(c.getHeaderField("Set-Cookie"));
        assertTrue(c.getHeaderField("Set-Cookie").startsWith("X-Token=renewed"));
        // For any other token, renew returns null, so Token.authenticate fails and the call is
        // refused.
        assertTrue(call(null, "bad-token").startsWith("401"));
    }

    @Test
    public void refusingFilterStopsTheCall() throws Exception {
        HttpURLConnection c = open("/t/whoami", basic("admin", "secret"), null);
        // Accept-Language "fr" gives the request a French locale, which the API's filter refuses;
        // its error text becomes the body of a 500 response.
        c.setRequestProperty("Accept-Language", "fr");
        assertEquals(500, c.getResponseCode());
        assertEquals("{\"error\":\"fr\"}", read(c.getErrorStream()));
    }

    private static String basic(String user, String password) {
        // Encodes user:password in Base64. getBytes uses the platform charset, which gives the
        // same bytes for these ASCII values on common platforms.
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
    }

    private static HttpURLConnection open(String path, String authorization, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (authorization != null) {
            c.setRequestProperty("Authorization", authorization);
        }
        if (token != null) {
            c.setRequestProperty("X-Token", token);
        }
        return c;
    }

    /**
     * The body is read from the error stream for codes of 400 and above, because
     * HttpURLConnection's getInputStream throws for those.
     */
    private static String call(String authorization, String token) throws IOException {
        HttpURLConnection c = open("/t/whoami", authorization, token);
        int code = c.getResponseCode();
        return code + " " + read(code < 400 ? c.getInputStream() : c.getErrorStream());
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream gives null when there is no error body; the empty string then yields
        // results such as "401 ", which still start with the code.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    /**
     * Serves both as the JAX-RS Application holding WhoAmI and as the RestApi published under /t.
     * isSecure returns true, and the tests expect every call without valid credentials to be
     * refused.
     */
    private static class TestApi extends Application implements RestApi {
        private final List<RestFilter> filters = new ArrayList<RestFilter>();

        TestApi() {
            // The filter compares with equals, and Locale.equals also compares the country, so a
            // locale such as French of France is not equal to Locale.FRENCH and passes.
            filters.add(new RestFilter() {
                public FilterType getFilterType() {
                    return FilterType.LICENSEKEY;
                }

                public boolean filter(RestContext context) {
                    if (context.getLocale().equals(Locale.FRENCH)) {
                        // Setting the error and returning false stops the call; the test expects
                        // this text as the body of a 500 response.
                        context.setError("{\"error\":\"fr\"}");
                        return false;
                    }
                    return true;
                }

                public String getDescription() {
                    return null;
                }
            });
        }

        @Override
        public Set<Class<?>> getClasses() {
            return new HashSet<Class<?>>(Arrays.asList(WhoAmI.class));
        }

        public String getName() {
            return "test";
        }

        public String getBasePath() {
            return "/t";
        }

        public Application getApi() {
            return this;
        }

        public boolean isSecure() {
            return true;
        }

        public List<RestFilter> getFilters() {
            return filters;
        }

        public void registerRestFilter(RestFilter filter) {
        }

        public List<Authenticator> getAuthenticators() {
            // Builds a new list on each call, with the token authenticator first and the password
            // one second.
            return Arrays.asList(new Token(), new Password());
        }
    }

    /**
     * Shared by both authenticators: user names are treated as case-sensitive.
     */
    private abstract static class Base implements Authenticator {
        public boolean isUserNameCaseSensitive() {
            return true;
        }

        public void setCloudAccessService(CloudAccessService cloudAccessService, String certificates) {
        }
    }

    private static class Password extends Base implements PrincipalPasswordAuthenticator {
        public AuthenticationScheme getAuthenticationScheme() {
            return AuthenticationScheme.LOCAL;
        }

        /**
         * Only the pair admin / secret is accepted.
         */
        public boolean authenticate(String username, String password) {
            return "admin".equals(username) && "secret".equals(password);
        }
    }

    private static class Token extends Base implements TokenAuthenticator {
        public AuthenticationScheme getAuthenticationScheme() {
            return AuthenticationScheme.TOKEN;
        }

        public boolean authenticate(String tokenString) {
            // Acceptance follows renew exactly, so only "good-token" passes.
            return renew(tokenString) != null;
        }

        public SimpleToken renew(String tokenID) {
            return "good-token".equals(tokenID) ? new SimpleToken("admin", "Default", Long.MAX_VALUE, "renewed") : null;
        }

        public String getTokenHeaderFieldName() {
            return "X-Token";
        }
    }
}

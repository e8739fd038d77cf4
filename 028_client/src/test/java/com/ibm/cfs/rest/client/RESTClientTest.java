/*
 * Runs RESTClient against a JDK HttpServer on a free localhost port. Its /api handler replies with
 * one line naming the request method, URI, Content-Type, X-Test header and body, always adds a
 * Location header of /api/things/7, and answers 404 for paths ending in "missing" and 200
 * otherwise. Each test gets a new server and a new client whose base root path is "api", so a call
 * on "things" reaches /api/things.
 */
package com.ibm.cfs.rest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.cfs.rest.client.conn.PlainConnection;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives RESTClient against a local HTTP server that echoes what it received.
 */
public class RESTClientTest {

    private HttpServer server;
    private RESTClient client;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            // A missing header prints as "null", and the expected strings depend on that: a PUT
            // with no X-Test echoes "PUT /api/things/7 application/json null {"b":2}".
            String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(in, StandardCharsets.UTF_8);
            byte[] out = echo.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Location", "/api/things/7");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        client = newClient(server.getAddress().getPort());
    }

    private static RESTClient newClient(int port) {
        // The anonymous subclass supplies the base root path that prefixes every call path.
        return new RESTClient(new PlainConnection("localhost", port)) {
            @Override
            public String getBaseRootPath() {
                return "api";
            }
        };
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postSendsJsonBodyAndHeadersUnderTheBasePath() {
        Request request = new Request("{\"a\":1}");
        request.setHeaders(Collections.singletonMap("X-Test", "local"));
        // A global header stays on this client only; each test builds its own client.
        client.addGlobalHeader("Accept", "application/json");

        Response response = client.post("things", request);

        assertEquals(200, response.getStatus());
        assertEquals("POST /api/things application/json; charset=UTF-8 local {\"a\":1}", response.getEntity());
        // The Location header set by the handler is read back through getLocation.
        assertEquals("/api/things/7", response.getLocation());
    }

    @Test
    public void putAndOctetPostSendTheirBodies() {
        Response put = client.put("things/7", new Request("{\"b\":2}"));
        assertEquals("PUT /api/things/7 application/json null {\"b\":2}", put.getEntity());

        // The octet request's InputStream is sent as the body; the echo shows the bytes "raw" with
        // type application/octet-stream.
        OctetRequest octet = new OctetRequest(new ByteArrayInputStream("raw".getBytes(StandardCharsets.UTF_8)));
        Response post = client.post("blobs", octet);
        assertEquals("POST /api/blobs application/octet-stream null raw", post.getEntity());
    }

    @Test
    public void errorStatusIsReturnedAsResponse() {
        // The handler answers 404 for this path, and the client returns it as a Response instead
        // of throwing.
        Response response = client.get("missing");
        assertEquals(404, response.getStatus());
        assertEquals(false, response.isSuccessful());
        assertEquals(true, response.isNotFound());
    }

    @Test
    public void unreachableServerGivesNullOrThrowsWhenValidating() {
        int port = server.getAddress().getPort();
        // The server is stopped before the client is built, so nothing listens on that port.
        server.stop(0);
        RESTClient down = newClient(port);
        // Without response validation, an unreachable server yields null.
        assertNull(down.get("things"));

        // With validation on, the same failure is thrown as ConnectionFailureException.
        down.setValidateResponses(true);
        try {
            down.get("things");
            fail("expected ConnectionFailureException");
        } catch (ConnectionFailureException expected) {
            // the logged cause is carried
        }
    }

    @Test
    public void connectionOpenedAfterAnotherWasClosedStillSends() {
        int port = server.getAddress().getPort();
        // Closing one PlainConnection must not stop a new client on the same host and port from
        // sending.
        new PlainConnection("localhost", port).close();
        assertEquals(200, newClient(port).get("things").getStatus());
    }
}

/*
 * Tests the live metrics client. A local HttpServer stands in for the director and records the
 * path and ISDAPIVersion header of the request it gets. The client is created over a proxied
 * HttpClient that supplies the connection and the API version. MetricListParser is also fed failed
 * and malformed responses, and the factory is asked for the mock client.
 */
package com.ibm.cfs.director.v62x.metrics.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.metrics.client.LiveMetricsClient;
import com.ibm.cfs.director.metrics.client.resources.Metric;
import com.ibm.cfs.director.v62x.metrics.io.MetricListParser;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.conn.PlainConnection;
import com.ibm.cfs.rest.client.io.ParserException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Live metrics are read from a local HTTP server standing for the director, and from the mock.
 */
public class LiveMetricsClientTest {

	/**
	 * Two samples: the first has a DataProperties object with an array, the second has only an id
	 * and a value.
	 */
	private static final String METRICS = "{\"monitordata\":[{\"MonitorDataID\":\"m1\",\"ResourceOID\":\"12\","
			+ "\"DisplayName\":\"CPU Utilization\",\"Value\":\"42.5\",\"DataProperties\":{\"cores\":[\"0\",\"1\"]}},"
			+ "{\"MonitorDataID\":\"m2\",\"Value\":\"7\"}]}";

	@Test
	public void metricsOfAResourceAreFetchedWithTheClientsApiVersion() throws Exception {
		// Filled on the server's handler thread: the request path goes into [0] and the
		// ISDAPIVersion header into [1].
		final String[] seen = new String[2];
		// Port 0 lets the system pick a free port, and the test reads it back when building the
		// connection.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			seen[0] = exchange.getRequestURI().getPath();
			seen[1] = exchange.getRequestHeaders().getFirst("ISDAPIVersion");
			byte[] out = METRICS.getBytes(StandardCharsets.UTF_8);
			// The response length is the exact byte count, so the client reads a fixed-length
			// body.
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		try {
			final PlainConnection connection = new PlainConnection("localhost", server.getAddress().getPort());
			// The proxy supplies only the connection and API version V632. Any other call answers
			// false.
			HttpClient director = (HttpClient) Proxy.newProxyInstance(HttpClient.class.getClassLoader(),
					new Class<?>[] { HttpClient.class }, (p, m, a) -> {
						switch (m.getName()) {
						case "getConnection": return connection;
						case "getISDAPIVersion": return HttpClient.ISDAPIVersion.V632;
						default: return false;
						}
					});
			RESTResourceList<Metric> metrics = new LiveMetricsClientFactory().createClient(director)
					.getMetrics(DirectorResourceType.Server, "12");

			assertEquals("/ibm/director/rest/resources/Server/12/monitorviews/AllMetrics/monitordata", seen[0]);
			assertEquals("6.3.2.0", seen[1]);
			assertEquals(2, metrics.size());
			Metric cpu = metrics.findById("m1");
			assertEquals("42.5", cpu.getValue());
			assertEquals("12", cpu.getResourceOid());
			// The array under DataProperties becomes a String[], and a sample without
			// DataProperties gets empty properties rather than null.
			assertArrayEquals(new String[] { "0", "1" }, (String[]) cpu.getDataProperties().get("cores"));
			assertTrue(metrics.findById("m2").getDataProperties().isEmpty());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void failedOrMalformedAnswersAreNotTakenForMetrics() throws Exception {
		Response failed = new Response(503, "busy");
		// A failed response yields an empty list that still carries that response, so callers can
		// inspect the failure.
		RESTResourceList<Metric> none = new MetricListParser(failed).parse();
		assertTrue(none.isEmpty());
		assertSame(failed, none.getResponse());
		// A successful answer without "monitordata" gives an empty list, not an error.
		assertTrue(new MetricListParser(new Response(200, "{}")).parse().isEmpty());
		try {
			new MetricListParser(new Response(200, "{\"monitordata\":[\"m1\"]}")).parse();
			fail("expected ParserException");
		} catch (ParserException expected) {
			// an element that is no object aborts the list
		}
	}

	@Test
	public void mockHostGetsTheMockClient() throws Exception {
		// For this host the factory returns a mock client with no connection, which answers with
		// an empty but successful list.
		LiveMetricsClient mock = new LiveMetricsClientFactory().createClient(LiveMetricsClient.LiveMetricsVersion.V63,
				"director.mock", "u", "p");
		assertTrue(mock.isMockConnection());
		assertNull(mock.getConnection());
		RESTResourceList<Metric> metrics = mock.getMetrics(DirectorResourceType.Server, "12");
		assertTrue(metrics.getResponse().isSuccessful());
		assertTrue(metrics.isEmpty());
	}
}

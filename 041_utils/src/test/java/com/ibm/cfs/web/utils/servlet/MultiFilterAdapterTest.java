/*
 * Tests how MultiFilterAdapter runs handlers named in a properties map in front of a delegate
 * servlet. Each init, filter pass and servlet call is recorded in the shared calls list. The test
 * handlers extend Recording, which is both FilterHandler and Filter and returns itself as its
 * filter. Broken fails in init, and AnswersOnce ends the chain on its first request. A last test
 * checks that GzipFilterHandler hands its gzip.* settings to Jetty's GzipFilter.
 */
package com.ibm.cfs.web.utils.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;

import com.ibm.cfs.web.utils.FilterHandler;
import com.ibm.cfs.web.utils.GzipFilterHandler;

public class MultiFilterAdapterTest {
	/**
	 * The handlers are named by class in the properties and built with no arguments, so they
	 * record into this static list. Each test clears it after building the adapter and before
	 * init.
	 */
	static final List<String> calls = new ArrayList<String>();

	public static class First extends Recording {
		/**
		 * A public no-argument constructor lets the adapter create the handler from its class
		 * name.
		 */
		public First() {
			super("first");
		}
	}

	public static class Second extends Recording {
		public Second() {
			super("second");
		}
	}

	public static class Broken extends Recording {
		public Broken() {
			super("broken");
		}

		/**
		 * Throws from the handler's init; the test expects the adapter to leave this handler out
		 * and still run the others.
		 */
		public void init(Map<String, String> properties, ServletConfig config) {
			throw new IllegalStateException("init failed");
		}
	}

	/** Answers the first request itself, without going on along the chain. */
	public static class AnswersOnce extends Recording {
		private boolean answered;

		public AnswersOnce() {
			super("answers");
		}

		/**
		 * On the first call it records 'answered' and never calls chain.doFilter, so no later
		 * filter and no servlet run. Later calls behave as in Recording.
		 */
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws java.io.IOException, javax.servlet.ServletException {
			if (answered) {
				super.doFilter(request, response, chain);
			} else {
				answered = true;
				calls.add("answered");
			}
		}
	}

	static class Recording implements FilterHandler, Filter {
		private final String name;

		Recording(String name) {
			this.name = name;
		}

		/**
		 * The FilterHandler init, which gets the adapter's properties; it records 'init <name>'.
		 */
		public void init(Map<String, String> properties, ServletConfig config) {
			calls.add("init " + name);
		}

		public Filter getFilter() {
			return this;
		}

		public void init(FilterConfig config) {
		}

		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws java.io.IOException, javax.servlet.ServletException {
			calls.add(name);
			chain.doFilter(request, response);
		}

		public void destroy() {
		}
	}

	private static MultiFilterAdapter adapterRecordingTheServlet(Map<String, String> properties) {
		// Records 'servlet' only when a request reaches the end of the chain.
		return new MultiFilterAdapter(properties, new GenericServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public void service(ServletRequest request, ServletResponse response) {
				calls.add("servlet");
			}
		});
	}

	@Test
	public void filtersRunInOrderThenTheDelegateOnEveryRequest() throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		// The list has a space after the comma; the expected calls show the names are trimmed and
		// run in listed order.
		properties.put("filters", "a, b");
		properties.put("a", First.class.getName());
		properties.put("b", Second.class.getName());
		MultiFilterAdapter adapter = adapterRecordingTheServlet(properties);
		calls.clear();
		// Request, response and config are null because none of these handlers or the delegate
		// reads them.
		adapter.init(null);
		adapter.service(null, null);
		adapter.service(null, null);
		// Both requests run every filter and then the servlet, so the chain starts afresh for each
		// request.
		assertEquals("[init first, init second, first, second, servlet, first, second, servlet]", calls.toString());
	}

	@Test
	public void aHandlerThatFailsInitIsLeftOutAndAnUnfinishedChainSkipsNoFilterLater() throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("filters", "x, a, b");
		properties.put("x", Broken.class.getName());
		properties.put("a", First.class.getName());
		properties.put("b", AnswersOnce.class.getName());
		MultiFilterAdapter adapter = adapterRecordingTheServlet(properties);
		calls.clear();
		adapter.init(null);
		adapter.service(null, null);
		adapter.service(null, null);
		// Broken is missing from the init calls, so it was dropped. The first request stops at
		// AnswersOnce, and the second must again start at 'first' and reach the servlet. This
		// shows an unfinished chain doesn't carry its position into the next request.
		assertEquals("[init first, init answers, first, answered, first, answers, servlet]", calls.toString());
	}

	@Test
	public void gzipHandlerPassesTheSettingsToTheFilter() throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("gzip.minGzipSize", "512");
		properties.put("gzip.mimeTypes", "text/html,application/json");
		GzipFilterHandler handler = new GzipFilterHandler();
		// A null servlet config is enough for the gzip handler's init here.
		handler.init(properties, null);
		assertTrue(handler.getFilter() instanceof org.mortbay.servlet.GzipFilter);
		// Reads the filter's private fields by reflection: _minGzipSize must be 512 and _mimeTypes
		// must hold an entry from the comma-separated list.
		java.lang.reflect.Field minGzipSize = org.mortbay.servlet.GzipFilter.class.getDeclaredField("_minGzipSize");
		minGzipSize.setAccessible(true);
		assertEquals(512, minGzipSize.getInt(handler.getFilter()));
		java.lang.reflect.Field mimeTypes = org.mortbay.servlet.GzipFilter.class.getDeclaredField("_mimeTypes");
		mimeTypes.setAccessible(true);
		assertTrue(((java.util.Set<?>) mimeTypes.get(handler.getFilter())).contains("application/json"));
	}
}

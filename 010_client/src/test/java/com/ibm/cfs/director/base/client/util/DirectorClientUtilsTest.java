/*
 * Tests the director wait and event helpers against a DirectorClient built as a
 * java.lang.reflect.Proxy, whose lambda handler answers each call from prepared resources. In the
 * event test, getResourceEvents returns a fixed list and any other call fetches one event by id
 * and records that id. In the wait test, the handler hands out queued activations until one is
 * left and then repeats that one. One test sets the thread's interrupt flag, and the @After method
 * clears it again.
 */
package com.ibm.cfs.director.base.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.DirectorClient.DirectorVersion;
import com.ibm.cfs.director.base.client.resources.Event;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.HttpClient.ISDAPIVersion;
import com.ibm.cfs.director.client.common.resources.JobActivation;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.rest.client.Response;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The waits and event searches run against a fake director that answers from prepared resources.
 */
public class DirectorClientUtilsTest {

	/**
	 * Records, in call order, the ids of the events fetched one by one. JUnit makes a new test
	 * instance for each test, so the list starts empty each time.
	 */
	private final List<String> fetchedEvents = new ArrayList<String>();

	/**
	 * Every method called on the returned client goes to the handler: p is the proxy, m is the
	 * Method and a holds the call's arguments.
	 */
	private static DirectorClient director(InvocationHandler handler) {
		return (DirectorClient) Proxy.newProxyInstance(DirectorClient.class.getClassLoader(),
				new Class<?>[] { DirectorClient.class }, handler);
	}

	private static Event event(String id, String text) {
		Event e = new Event();
		e.setId(id);
		e.setText(text);
		e.setResponse(new Response(200, "{}"));
		return e;
	}

	private static JobActivation activation(String status, int httpStatus) {
		JobActivation a = new JobActivation();
		a.setStatus(status);
		a.setResponse(new Response(httpStatus, "{}"));
		return a;
	}

	@After
	public void clearInterrupt() {
		// Thread.interrupted() reads and clears the flag set in the wait test, so a later test on
		// this thread does not start out interrupted.
		Thread.interrupted();
	}

	@Test
	public void eventSearchTakesFirstOrLastMatchAndFetchesItInFull() throws Exception {
		final RESTResourceList<Event> events = new RESTResourceList<Event>();
		events.addAll(Arrays.asList(event("1", "Workload web is started."), event("2", "disk full"),
				event("3", "Workload db is started.")));
		events.setResponse(new Response(200, "{}"));
		// The list call always returns the same three events. Any other call is taken as a fetch
		// by id: its first argument is recorded, and a fresh event with that id is returned.
		DirectorClientEventUtils utils = new DirectorClientEventUtils(director((p, m, a) -> {
			if (m.getName().equals("getResourceEvents"))
				return events;
			fetchedEvents.add((String) a[0]);
			return event((String) a[0], "full");
		}));

		// A first-match search for "started" gives event 1, and the last-match search (true) gives
		// event 3. A search for "stopped" finds nothing and gives null. Because fetchedEvents ends
		// as exactly ["1","3"], only matched events are fetched in full, once per search.
		assertEquals("1", utils.findWorkloadStartedEvent("wl").getId());
		assertEquals("3", utils.findEventByKeyword(DirectorResourceType.WorkloadInstance, "wl", "started", true).getId());
		assertNull(utils.findEventByKeyword(DirectorResourceType.WorkloadInstance, "wl", "stopped", false));
		assertEquals(Arrays.asList("1", "3"), fetchedEvents);

		// With a 500 on the list response, the search gives null instead of picking among the
		// listed events.
		events.setResponse(new Response(500, "error"));
		assertNull(utils.findWorkloadStartedEvent("wl"));
	}

	@Test
	public void jobActivationWaitNamesCompletionWithErrorsAndTimesOut() throws Exception {
		final List<JobActivation> answers = new ArrayList<JobActivation>(Arrays.asList(activation("Running", 200),
				activation("Job CompleteWithErrors", 200)));
		DirectorClientUtils utils = new DirectorClientUtils(director((p, m, a) -> {
			// Each call removes the head answer while more than one remains. From then on the last
			// answer is returned on every call.
			return answers.size() > 1 ? answers.remove(0) : answers.get(0);
		}));
		// The first poll sees "Running" and the second sees "Job CompleteWithErrors". The status
		// returned is the text after "Job ".
		assertEquals("CompleteWithErrors", utils.waitForJobActivationCompletion("12", "3", 1, 0).getStatus());

		answers.set(0, activation("Running", 200));
		Thread.currentThread().interrupt(); // the wait then ends at once
		// With "Running" repeated for ever and the thread interrupted, the result carries the
		// status "TimedOut".
		assertEquals("TimedOut", utils.waitForJobActivationCompletion("12", "3", 1, 30).getStatus());

		JobActivation failed = activation("Running", 404);
		answers.set(0, failed);
		// A 404 activation is handed back as the same object with its status unchanged, rather
		// than being polled further or renamed.
		assertSame(failed, utils.waitForJobActivationCompletion("12", "3", 1, 30));
		assertEquals("Running", failed.getStatus());
	}

	@Test(expected = IllegalArgumentException.class)
	public void waitWithoutDirectorIsRefused() throws Exception {
		// A helper built with a null director throws IllegalArgumentException as soon as a wait is
		// asked of it.
		new DirectorClientUtils(null).waitForJobCompletion("1", 1, 1);
	}

	@Test
	public void directorVersionsMapToTheirApiVersions() {
		assertEquals(DirectorVersion.V632, DirectorVersion.parse("6.3.2.0"));
		assertNull(DirectorVersion.parse("6.3.2"));
		assertEquals(DirectorVersion.V634, DirectorVersion.parseFromISDAPIVersion(ISDAPIVersion.V634));
		// API version V621 maps back to director V612, and V612 maps forward to V621. V631 uses
		// the shared V63 API version.
		assertEquals(DirectorVersion.V612, DirectorVersion.parseFromISDAPIVersion(ISDAPIVersion.V621));
		assertEquals(ISDAPIVersion.V63, DirectorVersion.parseISDAPIVersionFromDirectorVersion(DirectorVersion.V631));
		assertEquals(ISDAPIVersion.V621, DirectorVersion.parseISDAPIVersionFromDirectorVersion(DirectorVersion.V612));
	}
}

/*
 * Exercises request approval through RequestLifecycleServicesFactoryImpl, with fake stores and one
 * registered handler for user access requests. setUp registers the handler with DSRequestHandlers
 * and wires the factory to an in-memory request map and user map. Each action goes through a
 * services object made for one user's context. Tests check who may approve, reject, withdraw or
 * reopen in which state, what a failing handler leaves behind, and when no request is made at all.
 */
package com.ibm.cfs.services.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.UserEvent;
import com.ibm.cfs.core.resources.requests.DefaultRequest;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestHandler;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.core.resources.requests.State;
import com.ibm.cfs.persistence.factories.CloudGroupStoreFactory;
import com.ibm.cfs.persistence.factories.RequestStoreFactory;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.persistence.stores.RequestStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.requests.osgi.DSRequestHandlers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * Requests for an action whose handler asks for approval, through the services the factory hands
 * out, over an in-memory request store.
 */
public class RequestLifecycleTest {

	/**
	 * Requests by id, as the fake store creates them; ids count up from 1.
	 */
	private final Map<String, DefaultRequest> requests = new HashMap<String, DefaultRequest>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final List<String> handled = new ArrayList<String>();
	/**
	 * When set, every approve, reject, withdraw or reopen on the handler throws.
	 */
	private boolean handlerFails;
	/**
	 * Read by the handler's isEnabled on each call, so a test can switch approval off partway
	 * through.
	 */
	private boolean enabled = true;
	private RequestLifecycleServicesFactoryImpl factory;

	@SuppressWarnings("unchecked")
	private static <T> T fake(Class<T> type, InvocationHandler handler) {
		// Non-null answers and void methods pass through unchanged. Otherwise boolean methods get
		// false, List and Map methods get an empty ArrayList or HashMap, and everything else gets
		// null.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			Object result = handler.invoke(p, m, a);
			if (result != null || m.getReturnType() == void.class)
				return result;
			if (m.getReturnType() == boolean.class)
				return false;
			return List.class.isAssignableFrom(m.getReturnType()) ? new ArrayList<Object>()
					: Map.class.isAssignableFrom(m.getReturnType()) ? new HashMap<Object, Object>() : null;
		});
	}

	private void user(String name, boolean approver) {
		User user = new User(name, name);
		user.setIsApprover(approver);
		users.put(name, user);
	}

	@Before
	public void setUp() {
		user("alice", false);
		user("bob", true);
		user("carl", false);
		final RequestStore store = fake(RequestStore.class, (p, m, a) -> {
			// The new id is the map size plus one, so a test's first request is 1.
			if (m.getName().equals("createRequest")) {
				((DefaultRequest) a[0]).setId(String.valueOf(requests.size() + 1));
				requests.put(((DefaultRequest) a[0]).getId(), (DefaultRequest) a[0]);
			}
			// Only getRequestById reads the map. State changes still show in it, because it holds
			// the same objects the services change.
			return m.getName().equals("getRequestById") ? requests.get(a[0]) : null;
		});
		final UserStore userStore = fake(UserStore.class, (p, m, a) -> m.getName().equals("getUser") ? users.get(a[0]) : null);
		// Every project answers that it uses the cloud approval policy.
		ProjectServicesFactory projects = fake(ProjectServicesFactory.class, (p, m, a) -> fake(
				com.ibm.cfs.app.services.ProjectServices.class, (p2, m2, a2) -> m2.getName().equals("isUseCloudApprovalPolicy") ? true : null));
		RequestStoreFactory stores = fake(RequestStoreFactory.class, (p, m, a) -> store);

		DSRequestHandlers handlers = new DSRequestHandlers();
		handlers.setRequestStoreFactory(stores);
		handlers.setProjectServicesFactory(projects);
		handlers.setCloudGroupStoreFactory(fake(CloudGroupStoreFactory.class,
				(p, m, a) -> fake(com.ibm.cfs.persistence.stores.CloudGroupStore.class, (p2, m2, a2) -> null)));
		handlers.register(fake(RequestHandler.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getSystemAction": return UserEvent.Action.USER_ACCESS_REQUEST;
			// Approval is on only for cloud group cloud1, and only while enabled is true.
			case "isEnabled": return enabled && "CLOUDGROUP".equals(a[0]) && "cloud1".equals(a[1]);
			case "isVisible": return true;
			case "approve": case "reject": case "withdraw": case "reopen":
				// Throwing before recording means a failed action leaves no entry in handled.
				if (handlerFails)
					throw new IllegalStateException("handler failed");
				handled.add(m.getName() + " " + ((Request) a[0]).getId());
			}
			return null;
		}));

		factory = new RequestLifecycleServicesFactoryImpl();
		factory.setRequestStoreFactory(stores);
		factory.setProjectServicesFactory(projects);
		factory.setUserStoreFactory(fake(UserStoreFactory.class, (p, m, a) -> userStore));
	}

	private RequestLifecycleServices as(String name) {
		return factory.newRequestLifecycleServices(new CFSContext(users.get(name)));
	}

	private String request() throws Exception {
		// alice asks for access in cloud1 and project p1; the result is the new request id, or
		// null when no approval is needed.
		return as("alice").request("cloud1", "p1", UserEvent.Action.USER_ACCESS_REQUEST, (RequestParameters) null);
	}

	private interface Attempt {
		void run() throws Exception;
	}

	private static void refused(Attempt... attempts) throws Exception {
		for (Attempt attempt : attempts) {
			try {
				attempt.run();
				// The AssertionError from fail is not caught below, so an accepted attempt fails
				// the test.
				fail("expected RequestLifecycleException");
			} catch (RequestLifecycleException expected) {
				// refused, nothing changed
			}
		}
	}

	@Test
	public void approverApprovesAPendingRequestOnce() throws Exception {
		String id = request();
		assertEquals(State.PENDING, requests.get(id).getState());

		as("bob").approve(id);
		assertEquals(State.APPROVED, requests.get(id).getState());
		assertEquals("bob", requests.get(id).getResolver().getUsername());
		// The approval stores one comment on the request.
		assertEquals(1, requests.get(id).getComments().size());
		assertEquals("[approve 1]", handled.toString());
		// A second approval, and a withdrawal after approval, are both refused.
		refused(() -> as("bob").approve(id), () -> as("alice").withdraw(id));
		try {
			as("bob").approve("9");
			fail("approved an unknown request");
		} catch (ResourceDoesNotExistException expected) {
			// the unknown id is told, not hidden by a NullPointerException
		}
	}

	@Test
	public void onlyApproversResolveAndOnlyTheRequestorWithdrawsOrReopens() throws Exception {
		String id = request();
		// carl is neither an approver nor the requestor, and alice, the requestor, is not an
		// approver.
		refused(() -> as("carl").approve(id), () -> as("carl").withdraw(id), () -> as("alice").reject(id));

		as("bob").reject(id);
		assertEquals(State.REJECTED, requests.get(id).getState());
		// bob may not reopen another user's request, and alice may not resolve her own.
		refused(() -> as("bob").reopen(id), () -> as("alice").approve(id), () -> as("alice").reject(id));
		assertEquals(State.REJECTED, requests.get(id).getState());
		as("alice").reopen(id);
		assertEquals(State.PENDING, requests.get(id).getState());
		// Reopening clears the resolver that the rejection set.
		assertNull(requests.get(id).getResolver());

		as("alice").withdraw(id);
		assertEquals(State.WITHDRAWN, requests.get(id).getState());
		assertEquals("[reject 1, reopen 1, withdraw 1]", handled.toString());
	}

	@Test
	public void failingHandlerLeavesTheRequestPending() throws Exception {
		String id = request();
		handlerFails = true;
		// A handler failure surfaces as a RequestLifecycleException, and the state and resolver
		// stay as they were.
		refused(() -> as("bob").reject(id), () -> as("alice").withdraw(id));
		assertEquals(State.PENDING, requests.get(id).getState());
		assertNull(requests.get(id).getResolver());
	}

	@Test
	public void noRequestWhenApprovalIsOffOrAlreadyGiven() throws Exception {
		RequestLifecycleServices alice = as("alice");
		// cloud2 is not enabled on the handler, and no handler is registered for USER_CREATION.
		assertFalse(alice.requiresApproval("cloud2", "p1", UserEvent.Action.USER_ACCESS_REQUEST));
		assertFalse(alice.requiresApproval("cloud1", "p1", UserEvent.Action.USER_CREATION));
		enabled = false;
		// With the handler disabled, request() makes no request and returns null.
		assertNull(request());
		enabled = true;
		// A context that carries bob as approver for alice needs no further approval.
		CFSContext approved = new CFSApproverContext(new CFSContext(users.get("alice")), users.get("bob"));
		assertFalse(factory.newRequestLifecycleServices(approved).requiresApproval("cloud1", "p1",
				UserEvent.Action.USER_ACCESS_REQUEST));
		// None of these paths stored a request.
		assertTrue(requests.isEmpty());
	}
}

/*
 * Tests DeploymentServicesImpl by handing it dynamic proxies of the cloud and the stores that
 * record every call, so each test can assert exactly what reached the cloud. servicesFor wires a
 * one-owner project, a deployment, a server and its storage into the services, acting as the given
 * user. The detach and migrate tests then expect the cloud to receive the cloud ids rather than
 * the local ids. The cancellation test registers a listener that sets the deployment to CANCELED
 * at the pre-execution event, and expects deploy to throw, the cloud to stay untouched and the
 * cancellation event to come last.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.roles.impl.internal.FixedProjectRoleChecker;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.ProjectStore;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A listener that cancels a deployment (billing's veto) stops its execution before the cloud is asked. */
public class DeploymentServicesImplTest {

    /**
     * Logs each method name; a getter whose return type accepts the answer returns it, boolean
     * methods return false and all others return null, so with a null answer every getter returns
     * null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, final Object answer, final List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            calls.add(m.getName());
            if (m.getName().startsWith("get") && m.getReturnType().isInstance(answer)) {
                return answer;
            }
            // A proxy must not return null for a primitive boolean return type, so false is given
            // instead.
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /** Records each call with its arguments; a getter answers with the first answer of its type. */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, final List<String> calls, final Object... answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            // A call with no arguments gets null args and is logged with [], so each entry reads
            // like name[arg, arg].
            calls.add(m.getName() + (a == null ? "[]" : Arrays.toString(a)));
            // Answers are tried in order and the first one the getter's return type accepts wins,
            // so stored serves Deployment getters and vs serves VirtualServer getters.
            for (Object answer : answers) {
                if (m.getName().startsWith("get") && m.getReturnType().isInstance(answer)) {
                    return answer;
                }
            }
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    /** A deployment of olga's project with one server (cloud id srv-9) holding storage st1 (cloud id disk-1). */
    private static DeploymentServicesImpl servicesFor(String username, List<String> cloudCalls) {
        // The owner is the project's only member, so any other username finds no member and is
        // refused.
        User owner = new User("olga");
        owner.setRole(Role.OWNER);
        Project project = new Project();
        project.addMember(owner);
        Deployment stored = new Deployment("d1");
        // These cloud ids, not the local ids vs1 and st1, are what the tests expect to see in the
        // recorded cloud calls.
        stored.setCloudId("dep-1");
        stored.setProject(project);
        VirtualServer vs = new VirtualServer();
        vs.setId("vs1");
        vs.setCloudId("srv-9");
        Storage storage = new Storage();
        storage.setId("st1");
        storage.setCloudId("disk-1");
        vs.addStorage(storage);
        // FixedProjectRoleChecker's rule for the members of a private project
        RoleChecker<Project> members = new RoleChecker<Project>() {
            public boolean can(User subject, SystemAction action, Project object) {
                // A null project or an absent user gives no member and so a refusal; otherwise the
                // member's role must be among those FixedProjectRoleChecker lists for the action.
                User member = object == null ? null : object.getMember(subject.getUsername());
                return member != null && whoCan(action).contains(member.getRole());
            }
            public List<Role> whoCan(SystemAction action) { return new FixedProjectRoleChecker().whoCan(action); }
        };
        // Both stores log into this list, which no test reads; only the cloud calls are asserted.
        List<String> storeCalls = new ArrayList<String>();
        // The username only reaches the services through the context, and it is the one input that
        // differs between the refused and the allowed call below.
        return new DeploymentServicesImpl(recorder(Cloud.class, cloudCalls), recorder(DeploymentStore.class, storeCalls, stored, vs),
                recorder(ProjectStore.class, storeCalls), null, null, null, members, new CFSContext(new User(username)), false, null);
    }

    @Test
    public void storageIsDetachedByTheOwnerOnly() throws Exception {
        List<String> cloudCalls = new ArrayList<String>();
        try {
            // A non-member must get a DeploymentException before anything is sent to the cloud.
            servicesFor("mallory", cloudCalls).detachStorage("vs1", "st1", true);
            fail("a stranger detached the storage");
        } catch (DeploymentException expected) {
            // not a member of the deployment's project
        }
        // The same list is reused for the owner's services, so the single entry asserted next
        // comes from the owner's call alone.
        assertEquals(new ArrayList<String>(), cloudCalls);
        servicesFor("olga", cloudCalls).detachStorage("vs1", "st1", true);
        // The server's and storage's cloud ids are passed on, with the flag unchanged.
        assertEquals(Arrays.asList("detachStorage[srv-9, disk-1, true]"), cloudCalls);
    }

    @Test
    public void migrationMovesTheVirtualServer() throws Exception {
        List<String> cloudCalls = new ArrayList<String>();
        servicesFor("olga", cloudCalls).migrateVirtualServer("vs1", "host-2");
        // contains is used rather than equality, so other cloud calls made during migration do not
        // fail the test; the message prints the whole list.
        assertTrue(cloudCalls.toString(), cloudCalls.contains("migrate[srv-9, host-2]"));
    }

    @Test
    public void canceledByListenerIsNotSentToCloud() {
        final Deployment stored = new Deployment("d1");
        stored.setName("web");
        stored.setState(Deployment.State.DRAFT);
        List<String> storeCalls = new ArrayList<String>();
        List<String> cloudCalls = new ArrayList<String>();
        // Permits every action, so only the listener's veto can stop the deployment.
        RoleChecker<Project> anyone = new RoleChecker<Project>() {
            public boolean can(User subject, SystemAction action, Project object) { return true; }
            public List<Role> whoCan(SystemAction action) { return new ArrayList<Role>(); }
        };
        // The deployment store answers every Deployment getter with stored, while the cloud and
        // the project store return only null or false.
        DeploymentServicesImpl services = new DeploymentServicesImpl(stub(Cloud.class, null, cloudCalls),
                stub(DeploymentStore.class, stored, storeCalls), stub(ProjectStore.class, null, storeCalls), null, null, null,
                anyone, CFSContext.SYSTEM_CONTEXT, false, null);
        final List<DeploymentEvent.Action> seen = new ArrayList<DeploymentEvent.Action>();
        services.addEventListener(new EventListener<DeploymentEvent>() {
            public void notify(DeploymentEvent event) {
                seen.add(event.getAction());
                if (event.getAction() == DeploymentEvent.Action.DEPLOYMENT_PRE_EXECUTION) {
                    // The check on stored below expects the event source to be the deployment the
                    // store returned, not the argument passed to deploy.
                    event.getEventSource().setState(Deployment.State.CANCELED);
                }
            }
            public Class<DeploymentEvent> getEventClass() { return DeploymentEvent.class; }
        });
        try {
            // A fresh deployment with the same id is passed, so the state change can only be seen
            // on the stored copy.
            services.deploy(new Deployment("d1"));
            fail("a canceled deployment was executed");
        } catch (DeploymentException expected) {
            // the veto surfaces to the caller
        }
        assertEquals(new ArrayList<String>(), cloudCalls);
        assertEquals(Deployment.State.CANCELED, stored.getState());
        // Only the last event is checked: whatever fires before, the cancellation must come last.
        assertEquals(DeploymentEvent.Action.DEPLOYMENT_EXECUTION_CANCELLATION, seen.get(seen.size() - 1));
    }
}

package com.ibm.cfs.services.cloud.impl.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.ProjectStore;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A listener that cancels a deployment (billing's veto) stops its execution before the cloud is asked. */
public class DeploymentServicesImplTest {

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, final Object answer, final List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            calls.add(m.getName());
            if (m.getName().startsWith("get") && m.getReturnType().isInstance(answer)) {
                return answer;
            }
            return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    @Test
    public void canceledByListenerIsNotSentToCloud() {
        final Deployment stored = new Deployment("d1");
        stored.setName("web");
        stored.setState(Deployment.State.DRAFT);
        List<String> storeCalls = new ArrayList<String>();
        List<String> cloudCalls = new ArrayList<String>();
        RoleChecker<Project> anyone = new RoleChecker<Project>() {
            public boolean can(User subject, SystemAction action, Project object) { return true; }
            public List<Role> whoCan(SystemAction action) { return new ArrayList<Role>(); }
        };
        DeploymentServicesImpl services = new DeploymentServicesImpl(stub(Cloud.class, null, cloudCalls),
                stub(DeploymentStore.class, stored, storeCalls), stub(ProjectStore.class, null, storeCalls), null, null, null,
                anyone, CFSContext.SYSTEM_CONTEXT, false, null);
        final List<DeploymentEvent.Action> seen = new ArrayList<DeploymentEvent.Action>();
        services.addEventListener(new EventListener<DeploymentEvent>() {
            public void notify(DeploymentEvent event) {
                seen.add(event.getAction());
                if (event.getAction() == DeploymentEvent.Action.DEPLOYMENT_PRE_EXECUTION) {
                    event.getEventSource().setState(Deployment.State.CANCELED);
                }
            }
            public Class<DeploymentEvent> getEventClass() { return DeploymentEvent.class; }
        });
        try {
            services.deploy(new Deployment("d1"));
            fail("a canceled deployment was executed");
        } catch (DeploymentException expected) {
            // the veto surfaces to the caller
        }
        assertEquals(new ArrayList<String>(), cloudCalls);
        assertEquals(Deployment.State.CANCELED, stored.getState());
        assertEquals(DeploymentEvent.Action.DEPLOYMENT_EXECUTION_CANCELLATION, seen.get(seen.size() - 1));
    }
}

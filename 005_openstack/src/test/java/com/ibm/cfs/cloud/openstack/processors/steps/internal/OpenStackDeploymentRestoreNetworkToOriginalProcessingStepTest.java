/*
 * Checks what the step does when restoring a deployment's network to its original cloud throws.
 * The port cached for that deployment must be handed to the client's restorePortByCache, and the
 * cache entry must be cleared afterwards.
 */
package com.ibm.cfs.cloud.openstack.processors.steps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.openstack.OpenStackServiceDependencies;
import com.ibm.cfs.cloud.openstack.internal.OpenStackCloud;
import com.ibm.cfs.cloud.openstack.utilities.internal.PortsCacheUtils;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.resources.Port;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OpenStackDeploymentRestoreNetworkToOriginalProcessingStepTest {

    @Test
    public void aFailedRestoreGivesThePortsCachedForTheDeploymentBack() throws Exception {
	final List<Object> restored = new ArrayList<Object>();
	// The client proxy records the first argument of every restorePortByCache call and returns
	// null from every method.
	final OpenStackClient client = (OpenStackClient) Proxy.newProxyInstance(getClass().getClassLoader(),
		new Class<?>[] { OpenStackClient.class }, (p, m, a) -> {
		    if (m.getName().equals("restorePortByCache")) {
			restored.add(a[0]);
		    }
		    return null;
		});
	// The cloud only has to supply the recording client.
	final OpenStackCloud cloud = new OpenStackCloud() {
	    public OpenStackClient getClient() {
		return client;
	    }
	};
	// The CloudManager proxy returns the test cloud from every method, so any lookup through it
	// ends at the recording client.
	new OpenStackServiceDependencies().setCloudManager((CloudManager) Proxy.newProxyInstance(getClass().getClassLoader(),
		new Class<?>[] { CloudManager.class }, (p, m, a) -> cloud));
	Port port = new Port();
	// Caches one port under d1, the id of the deployment processed below.
	PortsCacheUtils.savePortsByDeploymentId("d1", Arrays.asList(port));
	Deployment deployment = new Deployment("d1");
	// The current and original cloud ids differ: new versus old under c1.
	deployment.setCloudId("cloud://c1/new");
	deployment.setOriginalCloudId("cloud://c1/old");
	try {
	    new OpenStackDeploymentRestoreNetworkToOriginalProcessingStep().process(deployment);
	} catch (DeploymentPreparationException e) {
	    // the step ends with an exception in every case
	}
	// restorePortByCache must have been called exactly once, with the cached port itself, and
	// nothing may remain cached for d1.
	assertEquals(Arrays.asList(port), restored);
	assertNull(PortsCacheUtils.getCachedPortsByDeployment("d1"));
    }
}

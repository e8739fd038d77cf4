package com.ibm.cfs.cloud.openstack.processors.steps.internal;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.openstack.OpenStackServiceDependencies;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.cloud.openstack.internal.OpenStackCloud;
import com.ibm.cfs.cloud.openstack.utilities.internal.PortsCacheUtils;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.OpenStackServerNetworkReleaseStatusVerifier;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *  Processor step which prepares the restore of a deployment by moving the network ports of the original server to
 *  the new one. This is done by
 *  (1) retrieving the ports of the original server (or the cached ones if the server has none) and caching them,
 *  (2) adding the port IDs as {@link DeploymentProperty properties} of the deployment definition,
 *  (3) detaching the ports from the original server and waiting for their release.
 *  If an OpenStack error occurs, the ports are attached back to the original server.
 * </pre>
 */
public class OpenStackDeploymentNetworkRestoreProcessingStep extends AbstractProcessingStep {
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    private static final int SINGLE_NIC_NUMBER = 1;
    
    private OpenStackClient client;
    private Deployment deployment;

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
	super.process(deployable);
	Log.getInstance().fine("Applying processor: " + this.getClass().getSimpleName() + "...");
	// A null deployable passes the cast, and the step then returns without doing anything.
	deployment = (Deployment) deployable;

	if (deployment == null) {
	    return;
	}
	// Retrieve the OpenStack client for the given cloudId and retrieve the network ports associated with it
	String unifiedId = deployment.getCloudId();
	// The unified id carries both the cloud id and the server UUID.
	String cloudId = UIDUtil.getCloudIdFromUid(unifiedId);
	String serverUuid = UIDUtil.getResourceIdFromUid(unifiedId);

	OpenStackCloud cloud = (OpenStackCloud) OpenStackServiceDependencies.getCloud(cloudId);
	client = cloud.getClient();

	// Declared outside the try so the OpenStack error handler can reattach these ports.
	List<String> savedPortIds = new ArrayList<String>();
	try {
	    deploymentProperties.findByName("networkdevice.Network adapters.networks").clearValues();
	    List<Port> savedPorts = client.getPortsByServerUuid(serverUuid);

	    // Live ports are cached under the deployment id. With none, the ids cached by an earlier
	    // attempt are used.
	    if (null != savedPorts && savedPorts.size() > 0) {
		PortsCacheUtils.savePortsByDeploymentId(deployment.getId(), savedPorts);
		for (Port p : savedPorts) {
		    savedPortIds.add(p.getId());
		}
	    } else {
		savedPortIds = PortsCacheUtils.getCachedPortIdsByDeploymentId(deployment.getId());
	    }

	    if (savedPortIds.size() > 0) {
		Log.getInstance().fine("Got ports from server and try to restore the ports from original server"
			+ " to new server.");

		int portNum = savedPortIds.size();

		// setup new deployment properties for ports
		DeploymentProperties dps = deployment.getDeploymentDefinition().getDeploymentProperties();
		// The first port goes to adapter 1, and the rest become AddNic entries numbered from 1.
		// E.g. 3 ports: adapter 1 gets port 0, numberOfNics is 2, and AddNic.1 and AddNic.2 get
		// ports 1 and 2.
		dps.setDeploymentProperty("networkdevice.Network adapter 1.portid", savedPortIds.get(0), true);

		if (portNum > 1) {
		    dps.add(new DeploymentProperty("AddNic.numberOfNics",
			    String.valueOf((portNum - 1))));
		    for (int i=SINGLE_NIC_NUMBER; i < portNum; i++) {
			dps.add(new DeploymentProperty("AddNic." + i + "."
				+ "portid", savedPortIds.get(i)));
		    }
		}

		Log.getInstance().fine("Trying to detach the ports from the original server.");
		for (String portId : savedPortIds) {

		    // An empty device id detaches the port from the original server.
		    client.updatePortByDeviceId(portId, "");
		}

		Log.getInstance().fine("Waiting for the ports detached from the original server.");
		// Blocks until the original server's ports are released.
		client.waitForServerPortsReleased(serverUuid, ServerAction.RELEASE_SERVER_NETWORK,
			new OpenStackServerNetworkReleaseStatusVerifier());

		Log.getInstance().finer(this.getClass().getSimpleName() + " processing done.");

	    } else {
		// With no live and no cached ports, the restore cannot proceed.
		throw new DeploymentPreparationException(MESSAGES, "exception.error.restoring.ports.lost");
	    }
	
	} catch (OpenStackClientException e) {
	    // Ports are reattached to the original server. The first reattach failure ends the loop
	    // and is thrown instead.
	    if (savedPortIds != null && savedPortIds.size() > 0) {
		for (String portId : savedPortIds) {
		    try {
			Log.getInstance().fine("Trying to restore the ports to the original server during to OpenStack exception.");
			client.updatePortByDeviceId(portId, serverUuid);
		    } catch (OpenStackClientException e1) {
			throw new DeploymentPreparationException(Messages.getInstance(), MESSAGES.getDetailedMessage(
				"exception.error.restoring.ports.failed", new Object[] { e.getMessage(), deployment.getName() }));
		    } catch (ConnectionFailureException e1) {
			throw new DeploymentPreparationException(Messages.getInstance(), MESSAGES.getDetailedMessage(
				"exception.error.restoring.network.failed", new Object[] { e.getMessage(), deployment.getName() }));
		    }
		}
	    }
	    // The step still fails even after every port is reattached.
	    throw new DeploymentPreparationException(Messages.getInstance(),
		    MESSAGES.getDetailedMessage("exception.error.restoring.ports.failed", new Object[] {
			    e.getMessage(), deployment.getName() }));

	} catch (ConnectionFailureException e) {
	    throw new DeploymentPreparationException(Messages.getInstance(), MESSAGES.getDetailedMessage(
		    "exception.error.restoring.network.failed", new Object[] {
			    e.getMessage(), deployment.getName() }));
	}

    }
}

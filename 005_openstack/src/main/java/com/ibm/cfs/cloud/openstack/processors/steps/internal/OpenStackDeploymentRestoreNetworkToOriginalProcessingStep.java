/*
 * Returns cached network ports to their original server after a restore onto a new server has
 * failed, and terminates that new server. The unified cloud ID yields both the cloud ID, which
 * selects the OpenStack client, and the failed server's UUID. Ports are read from the cache by
 * deployment ID, and the cache entry is cleared once all of them are restored. Once a unified ID
 * is present, the method never returns normally: every path in the try throws, and the finally
 * block terminates the server whenever a client was obtained.
 */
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
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

/**
 * <pre>
 * This processor step restore port from a terminated failed new server back to the original server.
 * Network ports are retrieved from the ones saved in cache.
 * </pre>
 */
public class OpenStackDeploymentRestoreNetworkToOriginalProcessingStep extends AbstractProcessingStep {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {

	Log.getInstance().fine("Applying processor: " + this.getClass().getSimpleName() + "...");

	// A null deployable casts to null, so the check below returns before any lookup or
	// termination.
	Deployment failedDeployment = (Deployment) deployable;

	if (failedDeployment == null) {
	    return;
	}
	// Deployments without an original cloud ID are left untouched, and their failed server is not
	// terminated.
	if (StringUtils.isEmpty(failedDeployment.getOriginalCloudId())) {
	    return;
	}
	String unifiedId = failedDeployment.getCloudId();

	if (StringUtils.isNotEmpty(unifiedId)) {
	    // Declared before the try so the finally block can use them; if the cloud lookup throws,
	    // client stays null and termination is skipped.
	    OpenStackClient client = null;

	    String failedServerUuid = null;

	    try {
		String cloudId = UIDUtil.getCloudIdFromUid(unifiedId);
		OpenStackCloud cloud = (OpenStackCloud) OpenStackServiceDependencies.getCloud(cloudId);
		client = cloud.getClient();

		failedServerUuid = UIDUtil.getResourceIdFromUid(unifiedId);
		Log.getInstance().fine("Try to terminate the failed new server." + failedServerUuid);

		// Ports are read from the cache under the deployment id, where the network restore step saved them.
		List<Port> ports = PortsCacheUtils.getCachedPortsByDeployment(failedDeployment.getId());

		if (null != ports && ports.size() > 0) {
		    Log.getInstance().fine("Try to restore the ports to the original server");
		    for (Port p : ports) {
			client.restorePortByCache(p);
		    }
		    // Reached only after every port was restored; a throw from restorePortByCache leaves
		    // the cache entry in place.
		    PortsCacheUtils.clearCachedPortIdsByDeploymentId(failedDeployment.getId());
		    Log.getInstance().finer(this.getClass().getSimpleName() + " processing done.");

		    // Thrown even after a full port restore, so this path also ends in a
		    // DeploymentPreparationException.
		    throw new DeploymentPreparationException(MESSAGES, "exception.error.restoring.ports.failed");
		} else {
		    throw new DeploymentPreparationException(MESSAGES, "exception.error.restoring.ports.lost");
		}

	    } catch (OpenStackClientException e) {
		throw new DeploymentPreparationException(Messages.getInstance(), MESSAGES.getDetailedMessage(
			"exception.error.restoring.ports.failed", new Object[] { e.getMessage(),
				failedDeployment.getName() }));
	    } catch (ConnectionFailureException e) {
		throw new DeploymentPreparationException(Messages.getInstance(), MESSAGES.getDetailedMessage(
			"exception.error.restoring.network.failed", new Object[] { e.getMessage(),
				failedDeployment.getName() }));
	    } finally {

		// Runs after each throw above; an exception raised here replaces the one in flight, so a
		// termination error hides the restore message.
		try {
		    if (client != null) {
			client.terminateServer(failedServerUuid);
		    }
		} catch (OpenStackClientException e) {
		    throw new DeploymentPreparationException(MESSAGES, "exception.error.terminating.server");
		} catch (ConnectionFailureException e) {
		    throw new DeploymentPreparationException(Messages.getInstance(), MESSAGES.getDetailedMessage(
			    "exception.error.restoring.network.failed", new Object[] { e.getMessage(),
				    failedDeployment.getName() }));
		}
	    }
	}
    }
}

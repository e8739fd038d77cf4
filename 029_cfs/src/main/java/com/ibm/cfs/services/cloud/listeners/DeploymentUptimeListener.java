/*
 * Keeps the stored last uptime of a deployment in step with deployment events. The event's
 * deployment uses its timestamps and current state to decide whether uptime should be refreshed.
 * If so, the stored copy is loaded by id, given the event deployment's last uptime, and saved
 * back. A failed save is only logged at fine level, so database errors never leave the listener.
 */
package com.ibm.cfs.services.cloud.listeners;

import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.services.cloud.factories.impl.internal.DeploymentServicesFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Deployment uptime listener
 *
 */
public class DeploymentUptimeListener implements EventListener<DeploymentEvent> {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	@Override
	public void notify(DeploymentEvent event) {
		if(event == null || event.getEventSource() == null)
			throw new IllegalArgumentException(
					MESSAGES.getString("illegal.argument.exception.cloudconfigurationeventlistener.no.event.source")); //$NON-NLS-1$
		Deployment deployment = event.getEventSource();
		// Deployments without timestamps are skipped, since refreshUptime is read from them.
		if(deployment.getTimestamps() == null)
			return;
		// The boolean from refreshUptime alone decides whether anything is written to the store.
		boolean shouldRefresh = deployment.getTimestamps().refreshUptime(deployment.getState());
		if(shouldRefresh){
			DeploymentStore deploymentStore = DeploymentServicesFactoryImpl.newDeploymentStore();
			Deployment persistedDeployment= deploymentStore.getDeploymentByID(deployment.getId());
			// A deployment not found in the store is skipped rather than saved as new.
			if(persistedDeployment == null)
				return;
			// Only the last uptime is copied onto the stored copy, so its other fields stay as
			// loaded.
			persistedDeployment.getTimestamps().setLastUptime(deployment.getTimestamps().getLastUptime());
			try{
				deploymentStore.save(persistedDeployment);
			}catch(DatabaseException e){
				Log.getInstance().fine("Save the deployment id:" + deployment.getId() + "failed, the message is:" + e.getMessage());
			}
			// This line is logged whether or not the save succeeded.
			Log.getInstance().fine("Refresh last uptime to:" +deployment.getTimestamps().getLastUptime() );
		}


	}

	@Override
	public Class<DeploymentEvent> getEventClass() {
		return DeploymentEvent.class;
	}

}

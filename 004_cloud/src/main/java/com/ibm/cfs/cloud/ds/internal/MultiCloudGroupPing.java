/*
 * Runs one status check for a single cloud group and publishes state changes to listeners. It
 * first makes sure the group's cloud exists, adding it from the configuration if needed, and then
 * chooses a result. The result is built for an incomplete configuration, a missing cloud or an
 * inactive multi-cloud, taken from updating an inactive cloud, or taken from a real ping. That
 * result replaces the group's stored status in DSMultiCloudManager. A change of state fires
 * CONFIGURATION_STATE_CHANGED, and a move from UNREACHABLE to OK also fires CLOUD_RESUME.
 * OpenStack groups wait on a class-wide gate that an IaaSGateway check reopens.
 */
package com.ibm.cfs.cloud.ds.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.cloud.exceptions.CloudConfigurationException;
import com.ibm.cfs.cloud.exceptions.CloudManagerException;
import com.ibm.cfs.cloud.impl.internal.MultiCloud;
import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class MultiCloudGroupPing implements Runnable {
	private CloudGroup cloudConfiguration;
	private MultiCloud unifiedCloud;
	private PingResults lastTestCloudResults;
	DSMultiCloudManager multiCloudManager;
	/**
	 * A monitor and flag shared by every instance: while the flag is false, OpenStack checks block
	 * until an IaaSGateway check reaches the end of run and sets it back to true.
	 */
	private static Object lock = new Object();
	private static boolean iaasGateWayActivated = true;
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	public MultiCloudGroupPing(DSMultiCloudManager multiCloudManager,
			MultiCloud unifiedCloud, CloudGroup cloudConfiguration) {
		this.unifiedCloud = unifiedCloud;
		this.cloudConfiguration = cloudConfiguration;
		this.multiCloudManager = multiCloudManager;
	}

	/**
	 * Closes the class-wide gate, not just this instance's, so OpenStack checks that start
	 * afterwards wait for an IaaSGateway check.
	 */
	public void needWaitIaasGateWayActivated(){
		iaasGateWayActivated =false;
	}
	@Override
	public void run() {
		if("OpenStack".equals(cloudConfiguration.getCloudType())){
			synchronized(lock){
				// The flag is checked again after each wakeup; an interrupt abandons this check
				// entirely, without pinging or updating status.
				while(!iaasGateWayActivated){
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
		
		// A null id becomes "default" before any lookup, so every map below keys this group under
		// that value.
		if (cloudConfiguration.getId() == null) {
			cloudConfiguration.setId("default");
		}

		// Starts as an empty result that the branches below fill in, replace or keep.
		PingResults ping = new LocalizablePingResults(MESSAGES);

		Cloud deploymentCloud = unifiedCloud
				.getCloud(cloudConfiguration.getId());
		
		CloudGroup cloudConfig = this.cloudConfiguration;
		// While the multi-cloud is inactive, this previous result is reused instead of pinging.
		lastTestCloudResults = multiCloudManager
				.getLastTestCloudGroupResult(cloudConfiguration.getId());

		Log.getInstance().fine(
				new StringBuilder("Pinging Cloud: ").append(cloudConfig)
						.toString());

		boolean doPing = true;

		// A cloud that was never registered is added now. A failure is only logged and leaves
		// deploymentCloud null, which gives the ERROR result below when the multi-cloud is active.
		if (deploymentCloud == null && cloudConfig != null) {
			try {
				multiCloudManager.addDeploymentCloud(cloudConfig);
				deploymentCloud = unifiedCloud.getCloud(cloudConfiguration
						.getId());
			} catch (CloudConfigurationException e) {
				Log.getInstance().fine(
						new StringBuilder("Unable to add cloud: ").append(e).toString());
			} catch (CloudManagerException e) {
				Log.getInstance().fine(
						new StringBuilder("Unable to add cloud: ").append(e).toString());
			}
		}

		if (cloudConfig != null && unifiedCloud.isActive()) {
			// An incomplete configuration yields NOT_CONFIGURED, with the missing settings as the
			// message argument, and no ping is sent.
			if (!cloudConfig.isComplete()) {
				((LocalizablePingResults) ping)
						.setCloudState(CloudConfiguration.CloudState.NOT_CONFIGURED);
				((LocalizablePingResults) ping).setCloudStatusKey(
						"ping.results.incomplete.cloud.configuration",
						cloudConfig.getMissingConfig());
				Log.getInstance().fine(
						MESSAGES.getString("incomplete.cloud.configuration"));
				doPing = false;
			} else if (deploymentCloud == null) {
				((LocalizablePingResults) ping).setCloudState(CloudConfiguration.CloudState.ERROR);
				((LocalizablePingResults) ping)
						.setCloudStatusKey("ping.results.no.cloud.available");
				Log.getInstance().fine(
						MESSAGES.getString("ping.results.no.cloud.available"));
				doPing = false;
			} else if (!deploymentCloud.isActive()) {
				try {
					ping = multiCloudManager.updateCloud(cloudConfiguration);
					multiCloudManager.putLastTestCloudGroupsResult(
							cloudConfiguration.getId(), ping);
				} catch (Exception e) {
					((LocalizablePingResults) ping)
							.setCloudState(CloudConfiguration.CloudState.NOT_CONFIGURED);
					((LocalizablePingResults) ping)
							.setCloudStatusKey(
									"ping.results.invalid.cloud.configuration",
									e.getMessage());
				}
				if (!deploymentCloud.isActive())
					doPing = false;
			}
		} else {
			// With the multi-cloud inactive, a first check reports CONNECTING and later checks
			// repeat the last test result; no ping is sent either way.
			if (lastTestCloudResults == null) {
				((LocalizablePingResults) ping)
						.setCloudState(CloudConfiguration.CloudState.CONNECTING);
				((LocalizablePingResults) ping)
						.setCloudStatusKey("ping.results.cloud.connecting");
				Log.getInstance().fine(
						MESSAGES.getString("ping.results.cloud.connecting"));
			} else {
				ping = lastTestCloudResults;
				Log.getInstance().fine(
						MESSAGES.getString("ping.results.cloud.connecting"));
			}
			doPing = false;
		}

		// A null ping result keeps the current result and leaves the stored last test result
		// unchanged.
		if (doPing) {
			PingResults multiCloudPing = deploymentCloud.ping();
			if (multiCloudPing != null) {
				ping = multiCloudPing;
				multiCloudManager.putLastTestCloudGroupsResult(
						cloudConfiguration.getId(), ping);
			}
		}

		boolean notify = false;
		boolean notify_resume = false;
		PingResults cloudStatus = multiCloudManager.getCloudGroupStatus(cloudConfiguration.getId());

		// Compares with the stored status and replaces it in one block. Notify is set when no
		// status existed or the state differs, so ERROR to OK notifies while OK to OK does not.
		synchronized (this) {
			if (cloudStatus == null
					|| cloudStatus.getCloudState() != ping.getCloudState()) {
				notify = true;
			}
			
			//cloud resume
			if(cloudStatus != null && ping.getCloudState() == CloudConfiguration.CloudState.OK && cloudStatus.getCloudState() == CloudConfiguration.CloudState.UNREACHABLE) {
				notify_resume = true;
			}

			cloudStatus = ping;

			multiCloudManager.putCloudGroupStatus(cloudConfiguration.getId(),
					ping);
		}

		// A group with no state yet takes the new status, even when no event is fired.
		if (cloudConfig.getState() == null) {
			cloudConfig.setState(cloudStatus.getCloudState());
		}

		if (notify) {
			String sCloudConfig = cloudConfig.toString();
			Cloud managedCloud = unifiedCloud
					.getCloud(cloudConfig.getId());
			if (managedCloud != null) {
				String oemCloudName = managedCloud
						.getCloudManagementSystemName();
				// When the cloud reports a management system name that differs from the configured
				// type, that name replaces the type text in the logged description.
				if (oemCloudName != null
						&& !oemCloudName.equals(cloudConfig.getCloudType())) {
					sCloudConfig = sCloudConfig.replace(
							cloudConfig.getCloudType(), oemCloudName);
				}
			}
			Log.getInstance()
					.info(MESSAGES.getString(
							"cloud.state",
							new Object[] { ping.getCloudState(), sCloudConfig }));
			// The state is updated before listeners are notified, so they read the new state from
			// the event's configuration.
			cloudConfig.setState(ping.getCloudState());
			CloudConfigurationEvent e = new CloudConfigurationEvent(
					cloudConfig,
					CloudConfigurationEvent.Action.CONFIGURATION_STATE_CHANGED,
					CFSContext.SYSTEM_CONTEXT);
			multiCloudManager.notifyListeners(e);
		}
		
		if(notify_resume) {
			String sCloudConfig = cloudConfig.toString();
			Cloud managedCloud = unifiedCloud
					.getCloud(cloudConfig.getId());
			if (managedCloud != null) {
				String oemCloudName = managedCloud
						.getCloudManagementSystemName();
				if (oemCloudName != null
						&& !oemCloudName.equals(cloudConfig.getCloudType())) {
					sCloudConfig = sCloudConfig.replace(
							cloudConfig.getCloudType(), oemCloudName);
				}
			}
			Log.getInstance()
					.info(MESSAGES.getString(
							"cloud.state",
							new Object[] { ping.getCloudState(), sCloudConfig }));
			cloudConfig.setState(ping.getCloudState());
			CloudConfigurationEvent e = new CloudConfigurationEvent(
					cloudConfig,
					CloudConfigurationEvent.Action.CLOUD_RESUME,
					CFSContext.SYSTEM_CONTEXT,new SingleCloudWrapper(deploymentCloud));
			
			multiCloudManager.notifyListeners(e);
		}
		// An IaaSGateway check reopens the gate only after its own status is published, and wakes
		// every waiting OpenStack check.
		if("IaaSGateway".equals(cloudConfiguration.getCloudType())&&(!iaasGateWayActivated)){
			synchronized (lock) {
				iaasGateWayActivated = true;
				lock.notifyAll();
			}
		}
	}
}

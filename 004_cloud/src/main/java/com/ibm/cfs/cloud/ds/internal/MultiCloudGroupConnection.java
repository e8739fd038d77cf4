/*
 * Runs as a pool task that registers one cloud group, read from a configuration file, with the
 * shared DSMultiCloudManager. It skips groups the manager already has, builds the cloud and pings
 * it once. Only a ping that reports OK, ERROR or PARTIAL_AVAILABLE leads to registration.
 * Registration stores the ping as both the current status and the last test result, adds the cloud
 * and its configuration to the multi-cloud, and then records the source file with
 * ConfigFileManager.
 */
package com.ibm.cfs.cloud.ds.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.exceptions.CloudManagerException;
import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

public class MultiCloudGroupConnection implements Runnable {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private CloudGroup cloudGroup;
	private String configFilePath;
	private DSMultiCloudManager multiCloudManager;

	public MultiCloudGroupConnection(
			DSMultiCloudManager multiCloudManager, CloudGroup cloudGroup,
			String configFilePath) {
		this.multiCloudManager = multiCloudManager;
		this.cloudGroup = cloudGroup;
		this.configFilePath = configFilePath;
	}

	@Override
	public void run() {
		// A group whose configuration already exists ends the task here, with only a fine log
		// entry.
		if (multiCloudManager.existsConfig(cloudGroup)) {
			Log.getInstance().fine(
					new StringBuilder("Cloud ").append(cloudGroup)
							.append(" could not be added to the framework.")
							.toString());
			return;
		}

		String deploymentCloudType = cloudGroup.getCloudType();
		// A missing or empty cloud type throws CloudManagerException out of run, so nothing is
		// registered for this group.
		if (deploymentCloudType == null || deploymentCloudType.equals("")) {
			throw new CloudManagerException(MESSAGES,
					"exception.cloudmanager.cloud.type.not.specified");
		}

		CFSContext context = cloudGroup.getContext();
		if (context == null) {
			context = CFSContext.UNKNOWN_CONTEXT;
		}

		Cloud newCloud = multiCloudManager.createCloud(cloudGroup);

		PingResults testResults = newCloud.ping();

		// UNREACHABLE only logs a warning with the localized status text; the state check below
		// still decides whether to register.
		if (testResults.getCloudState() == CloudConfiguration.CloudState.UNREACHABLE) {
			Log.getInstance()
					.warning(
							MESSAGES.getDetailedMessage(
									"log.warning.cloud.manager.unreachable.cloud",
									new Object[] { testResults.getCloudStatus(Locale
											.getDefault()) }));
		}

		String cloudId = cloudGroup.getId();
		CloudConfiguration.CloudState cloudState = testResults.getCloudState();
		// Any other state, such as UNREACHABLE or NOT_CONFIGURED, stops here after a fine log
		// entry.
		if (cloudState != CloudConfiguration.CloudState.OK && cloudState != CloudConfiguration.CloudState.ERROR && cloudState != CloudConfiguration.CloudState.PARTIAL_AVAILABLE) {
			Log.getInstance().fine(
					new StringBuilder("Cloud ").append(cloudGroup)
							.append(" could not be added to the framework.")
							.toString());
			return;
		}
		
		/**
		 * Set the group's state before registering it, so that a registered
		 * group never has a null state.
		 */
		cloudGroup.setState(cloudState);
		
		// A later MultiCloudGroupPing compares its new state against this stored status and
		// notifies listeners only when the state differs.
		multiCloudManager.putCloudGroupStatus(cloudId, testResults);
		multiCloudManager.putLastTestCloudGroupsResult(cloudGroup.getId(), testResults);
		multiCloudManager.addCloudGroupToMultiCloud(newCloud);
		multiCloudManager.addCloudGroupConfigurationToMultiCloud(cloudGroup);

		// Maps the group id to its source file path so the file can be found by id.
		ConfigFileManager.getInstance().addConfigFile(cloudId,
				configFilePath);

		Log.getInstance().fine(
				new StringBuilder("Cloud ").append(cloudGroup)
						.append(" was successfully added to the framework.")
						.toString());
	}

}

/*
 * Refuses to start a virtual server migration while too many other deployments on the same cloud
 * are already migrating. process runs the base step's checks and then asks isCloudBusy. If the
 * cloud is busy, it appends a message to the deployment's logs and throws
 * DeploymentPreparationException. Throttling is active only when both the concurrency and interval
 * properties exist in the deployment configuration, and a value that is not a positive number
 * falls back to 5. The final admission decision is left to
 * DeploymentServices.checkAndAddMigratingInstanceNum, which receives the cloud id, the count found
 * here and the limit.
 */
package com.ibm.cfs.cloud.openstack.processors.steps.internal;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.util.UIDUtil;

import java.util.ArrayList;
import java.util.List;

public class OpenStackDeploymentVirtualServerMigrateThrottlePocessingStep extends AbstractProcessingStep {

	private DeploymentServices deploymentService;

	private static final String KEY_CONCURRENT = "com.ibm.cfs.migration.openstack.max.concurrent"; //$NON-NLS-1$

	private static final String KEY_INTERVAL   = "com.ibm.cfs.migration.openstack.max.concurrent.interval"; //$NON-NLS-1$

	private static final int CONCURRENT_DEFAULT = 5; //Default value for concurrent instances

	private static final int INTERVAL_DEFAULT = 5; //Default value for migrating check intervals (seconds)

	/**
	 * Returned by getConcurrentMaximum when the concurrency property is absent; isCloudBusy never
	 * uses it, because throttling is disabled in that case.
	 */
	private static final int CONCURRENT_INVALID_VALUE = 0; //Value means invalid value

	public OpenStackDeploymentVirtualServerMigrateThrottlePocessingStep(DeploymentServices deploymentService) {
		this.deploymentService = deploymentService;
	}

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);
		// isCloudBusy may also throw the unchecked CloudException for a malformed cloud id, which
		// passes straight out of this method.
		if (isCloudBusy(deployable, deploymentService)) {
			// Only a Deployment carries logs, so any other Deployable just gets the exception.
			if (deployable instanceof Deployment) {
				Deployment deployment = (Deployment)deployable;
				deployment.appendToDeploymentLogs(Messages.getInstance().getString("log.info.vs.migrate.cloud.overload")); //$NON-NLS-1$
			}
			throw new DeploymentPreparationException(Messages.getInstance(), "exception.migrate.cloud.overload"); //$NON-NLS-1$
		}
	}

	public static boolean isCloudBusy(Deployable deployable, DeploymentServices deploymentService) {
		if (!isThrottlingEnabled())
			return false;

		int concurrent = getConcurrentMaximum();
		int migratingCount = 0;
		String deploymentUid = deployable.getCloudId();
		// UIDUtil splits out the cloud part of the uid; a uid it cannot split raises
		// ArrayIndexOutOfBoundsException, which is rethrown as CloudException naming the uid.
		String deploymentCloudID = new String();
		try {
			deploymentCloudID = UIDUtil.getCloudIdFromUid(deploymentUid);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new CloudException(Messages.getInstance(),"cloud.exception.incorrect.cloud.id", new Object[] { deploymentUid });  //$NON-NLS-1$
		}

		// The query asks the service only for deployments in the MIGRATING state.
		Pagination pagination = new Pagination(0, 0);
		pagination.addFilter(Deployment.Attribute.STATE, Deployment.State.MIGRATING.name());

		List<Deployment> deployments;
		try {
			deployments = deploymentService.getDeployments(null, pagination);
		}
		catch (UserException e) {
			// A failed lookup is treated as no migrating deployments, so the check goes on with a
			// count of 0 instead of failing.
			deployments = new ArrayList<Deployment>();
		}

		for (Deployment deployment : deployments) {
			String cloudId = new String();
			try {
				// A deployment without a cloud id cannot belong to any cloud and is skipped.
				if(deployment.getCloudId() == null)
					continue;
				cloudId = UIDUtil.getCloudIdFromUid(deployment.getCloudId());
			}
			catch (ArrayIndexOutOfBoundsException e) {
				throw new CloudException(Messages.getInstance(),"cloud.exception.incorrect.cloud.id", new Object[] { deployment.getCloudId() });  //$NON-NLS-1$
			}
			// Counts only deployments on the same cloud, excludes the deployable itself by id, and
			// checks the state again on each returned deployment.
			if (cloudId.equals(deploymentCloudID) &&
					 !(deployable.getId().equals(deployment.getId())) &&
					 (deployment.getState() == Deployment.State.MIGRATING)) {
				// A deployment whose logs contain CYX6346I is not counted, while null logs are
				// counted.
				if(deployment.getDeploymentLogs() == null || deployment.getDeploymentLogs().indexOf("CYX6346I") == -1) //$NON-NLS-1$
					migratingCount+=1;
			}
		}

		// The service's answer is inverted, so a false return means busy. For example, with a
		// limit of 5 and 3 others counted, the service decides whether a slot remains.
		return ! deploymentService.checkAndAddMigratingInstanceNum(deploymentCloudID, migratingCount, concurrent);
	}

	public static boolean isThrottlingEnabled() {
		String concurrent = ConfigFileManager.getInstance().deploymentConfig().getProperty(KEY_CONCURRENT);
		String interval  = ConfigFileManager.getInstance().deploymentConfig().getProperty(KEY_INTERVAL);
		// Only presence is checked, so a value such as "abc" still enables throttling and later
		// falls back to the default.
		if (concurrent == null || interval == null) {
			return false;
		}
		return true;
	}

	public static int getConcurrentMaximum() {
		String concurrent = ConfigFileManager.getInstance().deploymentConfig().getProperty(KEY_CONCURRENT);
		if (concurrent == null)
			return CONCURRENT_INVALID_VALUE;
		return getPropertyIntValue(KEY_CONCURRENT, concurrent, CONCURRENT_DEFAULT);
	}

	/**
	 * Returns seconds as a float; for example, "2.5" gives 2.5, while "0", "-1" or "x" give 5 with
	 * a warning.
	 */
	public static float getRetryInterval() {
		String interval = ConfigFileManager.getInstance().deploymentConfig().getProperty(KEY_INTERVAL);
		if (interval == null)
			return INTERVAL_DEFAULT;
		return getPropertyFloatValue(KEY_INTERVAL, interval, INTERVAL_DEFAULT);
	}

	private static int getPropertyIntValue(String key, String value, int defaultValue) {
		try {
			int valueInt = Integer.parseInt(value);
			// Zero and negative values are rejected like unparsable text, so "0" yields the
			// default of 5 and a warning.
			if (valueInt <= 0) {
				Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.migration.concurrent.properties.cannot.parse", new Object[] { key, defaultValue})); //$NON-NLS-1$
				return defaultValue;
			}
			return valueInt;
		}
		catch(NumberFormatException e) {
			Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.migration.concurrent.properties.cannot.parse", new Object[] { key, defaultValue})); //$NON-NLS-1$
			return defaultValue;
		}
	}

	private static float getPropertyFloatValue(String key, String value, int defaultValue) {
		try {
			float valueFloat= Float.parseFloat(value);
			if (valueFloat <= 0) {
				Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.migration.concurrent.properties.cannot.parse", new Object[] { key, defaultValue})); //$NON-NLS-1$
				return defaultValue;
			}
			return valueFloat;
		}
		catch(NumberFormatException e) {
			Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.migration.concurrent.properties.cannot.parse", new Object[] { key, defaultValue})); //$NON-NLS-1$
			return defaultValue;
		}
	}
}

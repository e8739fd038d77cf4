/*
 * Rescans every deployment on a schedule and deploys again those held back by cloud throttling or
 * failed for a known retryable reason. run wraps runTask, which gets the deployment services and
 * cloud from ProcessorServiceReferences, lists the deployments and runs the throttling check, then
 * the failure check, on each one. A throttled deployment is deployed again only if its target
 * cloud is not busy. Otherwise a timestamped overload note is added to its logs and it is saved as
 * a draft. busyCloudSet is rebuilt on each pass, so a cloud found busy is not checked again in the
 * same pass.
 */
package com.ibm.cfs.cloud.vmc.processors;

import com.ibm.cfs.app.BackgroundTask;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.vmc.processors.steps.CheckIfCloudIsBusy;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.util.VMControlKnownDeploymentFailuresReasons;
import com.ibm.cfs.util.UIDUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class RetryDeploymentsTask implements BackgroundTask {
	/**
	 * runTask sets this field and cloud at the start of every pass, and the retry helpers read
	 * them, so the helpers must only run after runTask has set them.
	 */
	private DeploymentServices deploymentService;

	private Cloud cloud;

	// using this set to record the busyCloud which
	// have be already judged as busy, to avoid re-judge it again and again
	private Set<String> busyCloudSet;

	/**
	 * needsRetryDueToThrottling treats a deployment as throttled when either of these codes
	 * appears anywhere in its logs, using a plain substring search.
	 */
	private static final String[] THROTTLING_MARK_ARRAY = { "CYX0507I", "CYX0508W" };

	private static final int DELAY_IN_SECONDS = 60;

	public void run() {
		Log.getInstance().fine("Running retry deployments task...");

		// Any exception from a pass is logged here instead of escaping run, including the
		// IllegalStateException thrown when a service has not been injected.
		try {
			runTask();
		} catch (Exception e) {
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("exception.deployment.reattempted", e.getLocalizedMessage()));
		}

		Log.getInstance().fine("Done running retry deployments task.");
	}

	/**
	 * run the schedule task of retrying deployment, two cases are considered:
	 * retry due to throttling or due to failure.
	 */
	private void runTask() throws Exception {

		// Only a DeploymentException ends the pass here with a log entry; the unchecked
		// IllegalStateException from getCloud reaches the catch in run.
		try {
			deploymentService = ProcessorServiceReferences.getDeploymentServices();
			cloud = ProcessorServiceReferences.getCloud();
		} catch (DeploymentException cause) {
			Log.getInstance().severe(cause.getLocalizedMessage());
			return;
		}

		List<Deployment> deployments = deploymentService.getDeployments(null);

		Log.getInstance().fine("In RetryDeploymentsTask, get deployments size:" + deployments.size());

		busyCloudSet = new HashSet<>();

		// Both checks run on every deployment, and the result of the first does not skip the
		// second.
		for (Deployment deployment : deployments) {
			if (needsRetryDueToThrottling(deployment))
				retryThrottledDeployment(deployment, deploymentService, cloud);

			if (this.needsRetryDueToFailure(deployment))
				this.retryFailedDeployment(deployment);

		}
	}

	/**
	 * Accepts a deployment only if known failure patterns exist, the deployment is ATTEMPTED with
	 * an execution date and logs, isRetry reports false and shouldRetry finds a matching reason.
	 */
	private boolean needsRetryDueToFailure(Deployment deployment) {
		List<Pattern> retryReasons = VMControlKnownDeploymentFailuresReasons.list();

		if (retryReasons.isEmpty())
			return false;

		// ignore if not attempted yet state
		if (deployment.getState() != Deployment.State.ATTEMPTED)
			return false;

		// ignore 'NEVER ATTEMPTED' ones
		if (deployment.getExecutionDate() == null)
			return false;

		// ignore if failed on submission/prereq
		String deploymentLogs = deployment.getDeploymentLogs();
		if (deploymentLogs == null)
			return false;

		if (VMControlKnownDeploymentFailuresReasons.isRetry(deployment))
			return false;

		// Only the null test is used; the text of the matched reason is thrown away.
		String matchedReason = VMControlKnownDeploymentFailuresReasons.shouldRetry(deployment);
		if (matchedReason == null)
			return false;

		return true;
	}

	/**
	 * Re attempted the deployment
	 * 
	 * @param deployment
	 */
	private void retryFailedDeployment(Deployment deployment) {
		Log.getInstance().fine("Re-attempting failed deployment " + deployment.getId());
		try {
			// Reloads the deployment by id so the stored copy is the one deployed; if the lookup
			// fails, only this deployment is skipped.
			deployment = deploymentService.getDeployment(deployment.getId());
		} catch (Exception e) {
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("exception.deployment.reattempted", e.getLocalizedMessage()));
			return;
		}
		try {
			Locale locale = (deployment.getCreator() == null) ? Locale.getDefault() : deployment.getCreator().getLocale();
			String retriedMsg = Messages.getInstance().getString(locale, "retried.failed.deployment.once");
			// The note is added to the in-memory deployment before deploy is called, but it is
			// written to the task log only if deploy returns normally.
			deployment.appendToDeploymentLogs(retriedMsg);

			deploymentService.deploy(deployment);
			Log.getInstance().info(retriedMsg);
		} catch (DeploymentException e) {
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("exception.deployment.reattempted", e.getLocalizedMessage()));
			e.printStackTrace();
		}
	}

	/**
	 * Always false while throttling is disabled; otherwise true for an ATTEMPTED deployment whose
	 * logs contain either mark.
	 */
	private boolean needsRetryDueToThrottling(Deployment deployment) {
		if (!CheckIfCloudIsBusy.isThrottlingEnabled())
			return false;

		/* only need to deal with attempted deployments that have logs */
		if (deployment.getState() != Deployment.State.ATTEMPTED || deployment.getDeploymentLogs() == null)
			return false;

		// check if the deployment has the throttling Error Codes
		for (String mark : THROTTLING_MARK_ARRAY) {
			if (deployment.getDeploymentLogs().contains(mark))
				return true;
		}
		return false;
	}

	/**
	 * If the reload or cloud-id lookup fails, this call ends with a log entry, but a
	 * DeploymentException from the busy-path reduceDeployingInstanceNum or from
	 * saveDeploymentDraft propagates through runTask to run and ends the whole pass.
	 */
	private void retryThrottledDeployment(Deployment deployment, DeploymentServices deploymentService, Cloud cloud) throws DeploymentException {

		Log.getInstance().fine("deployment state is ATTEMPTED and have error Log CYX0507I or CYX0508W: deploymentID:" + deployment.getId());
		String unifiedId = null;
		String cloudId = null;
		try {
			deployment = deploymentService.getDeployment(deployment.getId());
			unifiedId = deployment.getDeploymentDefinition().getImage().getCloudId();
			cloudId = UIDUtil.getCloudIdFromUid(unifiedId);
		} catch (Exception e) {
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("exception.deployment.reattempted", e.getLocalizedMessage()));
			return;
		}

		// If the cloud is already in busyCloudSet, the busy check and the counter reduction are
		// skipped and control goes straight to saving the draft below.
		if (!busyCloudSet.contains(cloudId)) {
			// Both outcomes call reduceDeployingInstanceNum once for this cloud; only the busy
			// outcome records the cloud and goes on to save a draft.
			if (CheckIfCloudIsBusy.isCloudBusy(deployment, deploymentService, cloud)) {
				Log.getInstance().fine("Cloud is still busy now, so can not do re-deploy: deploymentID:" + deployment.getId());
				deploymentService.reduceDeployingInstanceNum(cloudId);
				busyCloudSet.add(cloudId);
			} else {
				try {
					deploymentService.reduceDeployingInstanceNum(cloudId);
					Log.getInstance().fine("Cloud is free now, so can do re-deploy: deploymentID:" + deployment.getId());
					deploymentService.deploy(deployment);
				} catch (DeploymentException e) {
					Log.getInstance().severe(Messages.getInstance().getDetailedMessage("exception.deployment.reattempted", e.getLocalizedMessage()));
				}
				// This return skips the draft update, so a deployment that is deployed again gets
				// no overload note.
				return;
			}
		}

		DateFormat format;
		Locale locale = null;
		// This pattern gives a 12-hour time with a zone name and no AM/PM marker, so 15:04:05 UTC
		// prints as 03:04:05 UTC.
		String pattern = "hh:mm:ss z";
		if (deployment.getCreator() != null) {
			User owner = deployment.getCreator();
			// Get the owner's locale
			locale = owner.getLocale();
			// Get the owner's timezone
			TimeZone timeZone = owner.getTimeZone();
			format = new SimpleDateFormat(pattern, locale);
			format.setTimeZone(timeZone);
		} else {
			// With no creator, the formatter also keeps the JVM default time zone.
			locale = Locale.getDefault();
			format = new SimpleDateFormat(pattern, locale);
		}

		// A note is appended on every pass that finds the cloud busy, so the logs gain one
		// overload line per pass until the deployment goes out.
		deployment.appendToDeploymentLogs(Messages.getInstance().getString(locale, "log.info.retryattempteddeployment.cloud.overload",
				format.format(new Date()), CheckIfCloudIsBusy.getConcurrentMaximum(), CheckIfCloudIsBusy.getRetryInterval()));
		Log.getInstance().fine("DeploymentService saveDeploymentDraft: deploymentID:" + deployment.getId());
		deploymentService.saveDeploymentDraft(deployment);
	}

	public boolean runOnStart() {
		return false;
	}

	public int getInitialDelay() {
		/*
		 * just kick off this task immediately and then waiting for getDelay() seconds in between of execution
		 */
		return 0;
	}

	public int getDelay() {
		// The retry interval is multiplied by 60 and cast to int, so an interval of 2 gives a
		// delay of 120.
		return (int) (CheckIfCloudIsBusy.getRetryInterval() * DELAY_IN_SECONDS);
	}

	public boolean isFixedRate() {
		return false;
	}

	public String getName() {
		return "VMControl Deployment Retry Thread";
	}

}

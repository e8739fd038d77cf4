/*
 * Background task that finds deployments still in the MIGRATING state whose deployment logs carry
 * a throttling mark, and starts their migration again once their cloud is no longer busy. Each run
 * loads the migrating deployments and filters them through needsRetryDueToThrottling. It hands
 * each match to retryThrottledMigration, which either retries the migration or appends a note to
 * the deployment logs. The task repeats after the delay given by getDelay, with no initial delay
 * and no run at startup.
 */
package com.ibm.cfs.cloud.openstack;

import com.ibm.cfs.app.BackgroundTask;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.cloud.openstack.processors.steps.internal.OpenStackDeploymentVirtualServerMigrateThrottlePocessingStep;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.util.UIDUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RetryMigrationTask implements BackgroundTask {

    private static final int DELAY_IN_SECONDS = 60;

    private static final String[] THROTTLING_MARK_ARRAY = { "CYX6346I" };

    /**
     * Clouds found busy during the current run. The set is recreated at the start of each runTask,
     * so each cloud is checked at most once per run and checked again on the next run.
     */
    private Set<String> busyCloudSet;

    @Override
    public void run() {
        Log.getInstance().fine("Running retry migration task...");
        // Any exception from runTask is logged here rather than thrown, so one failed pass does
        // not escape to the task runner.
        try {
            runTask();
        } catch (Exception e) {
            Log.getInstance().severe(Messages.getInstance().getDetailedMessage("exception.migration.reattempted", new Object[] { e.getLocalizedMessage() }));
        }

        Log.getInstance().fine("Done running retry deployments task.");

    }

    private void runTask() throws Exception {
        DeploymentServices deploymentService = OpenStackServiceDependencies.getDeploymentServices();
        Pagination pagination = new Pagination(0, 0);
        pagination.addFilter(Deployment.Attribute.STATE, Deployment.State.MIGRATING.name());
        // The filter keeps only MIGRATING deployments; needsRetryDueToThrottling repeats that
        // state check for each deployment.
        List<Deployment> deployments = deploymentService.getDeployments(null, pagination);

        Log.getInstance().fine(new StringBuilder("In RetryMigrationTask, get migrating instances size:").append(deployments.size()).toString()); //$NON-NLS-1$

        busyCloudSet = new HashSet<String>();
        // need check the cloud is busy or not before move instance which already errored CYX6346I message.
        for (Deployment deployment : deployments) {
            if (needsRetryDueToThrottling(deployment)) {
                retryThrottledMigration(deployment, deploymentService);
            }
        }

    }

    private boolean needsRetryDueToThrottling(Deployment deployment) {
        // When throttling is off, no deployment is retried, even if its logs carry the mark.
        if (!OpenStackDeploymentVirtualServerMigrateThrottlePocessingStep.isThrottlingEnabled()) {
            return false;
        }

        if (deployment.getState() != Deployment.State.MIGRATING || deployment.getDeploymentLogs() == null) {
            return false;
        }

        // This is a plain substring match over the whole log text, so any occurrence of the mark
        // counts, including one left by an earlier failure.
        for (String mark : THROTTLING_MARK_ARRAY) {
            if (deployment.getDeploymentLogs().contains(mark)) {
                return true;
            }
        }

        return false;
    }

    private void retryThrottledMigration(Deployment deployment, DeploymentServices deploymentService) {
        Log.getInstance().fine(new StringBuilder("deployment state is MIGRATING and have error Log CYX6346I : deploymentID:").append(deployment.getId()).toString()); //$NON-NLS-1$
        // reload the deployment to get the current migration target
        String unifiedId = null;
        String cloudId = null;
        try {
            // The deployment is fetched again so that the cloud id and migration target come from
            // the stored state rather than the list entry. If the fetch fails, the deployment is
            // skipped for this run.
            deployment = deploymentService.getDeployment(deployment.getId());
        } catch (Exception e) {
            Log.getInstance().severe(Messages.getInstance().getDetailedMessage("exception.migration.reattempted", new Object[] { e.getLocalizedMessage() }));
            return;
        }
        unifiedId = deployment.getCloudId();

        // The cloud id is taken from the unified id, so deployments on the same cloud share one
        // busy check per run.
        cloudId = UIDUtil.getCloudIdFromUid(unifiedId);
        if (!busyCloudSet.contains(cloudId)) {
            if (!OpenStackDeploymentVirtualServerMigrateThrottlePocessingStep.isCloudBusy(deployment, deploymentService)) {
                try {
                    // The migrating count for the cloud is lowered before the new migration
                    // starts. A failure in either call is logged, and the return below still skips
                    // the log note.
                    deploymentService.reduceMigratingInstanceNum(cloudId);
                    Log.getInstance().fine(new StringBuilder("Cloud is free now, so can do re-migration: deploymentID:").append(deployment.getId()).toString()); //$NON-NLS-1$
                    // Only the first virtual server is migrated, and its target is read from the
                    // deployment property migrationTarget.
                    deploymentService.migrateVirtualServer(deployment.getVirtualServers().get(0).getId(), deployment.getDeploymentDefinition().getDeploymentProperty("migrationTarget"));//$NON-NLS-1$
                } catch (DeploymentException e) {
                    Log.getInstance().severe(Messages.getInstance().getDetailedMessage("exception.migration.reattempted", new Object[] { e.getLocalizedMessage() }));
                }
                return;
            } else {
                Log.getInstance().fine(new StringBuilder("Cloud is still busy now, so can not do re-migrate: deploymentID:").append(deployment.getId()).toString()); //$NON-NLS-1$
                // Recording the cloud here makes later deployments on it in this run skip
                // isCloudBusy and go straight to the log note.
                busyCloudSet.add(cloudId);
            }
        }

        // Log retry migration message in deployment logs
        final String pattern = "hh:mm:ss z";
        Locale locale;
        DateFormat dateFormat;
        // The time stamp uses the creator's locale and time zone. With no creator, it falls back
        // to the JVM default locale and the formatter's default zone.
        if (deployment.getCreator() != null) {
            User deployer = deployment.getCreator();
            locale = deployer.getLocale();
            dateFormat = new SimpleDateFormat(pattern, locale);
            dateFormat.setTimeZone(deployer.getTimeZone());
        } else {
            locale = Locale.getDefault();
            dateFormat = new SimpleDateFormat(pattern, locale);
        }
        deployment.appendToDeploymentLogs(Messages.getInstance().getString(locale, "log.info.retrymigartion.cloud.overload", new Object[] { dateFormat.format(new Date()),
                OpenStackDeploymentVirtualServerMigrateThrottlePocessingStep.getConcurrentMaximum(), OpenStackDeploymentVirtualServerMigrateThrottlePocessingStep.getRetryInterval() }));

        Log.getInstance().fine(new StringBuilder("DeploymentService save deployment for re-migration: deploymentID:").append(deployment.getId()).toString()); //$NON-NLS-1$
        // Only the logs are saved here. Nothing in this path changes the deployment state, so if
        // the deployment stays MIGRATING, the next run picks it up again.
        deploymentService.updateDeploymentLogs(deployment);

    }

    @Override
    public boolean runOnStart() {
        return false;
    }

    @Override
    public int getDelay() {
        // retry interval is given in minutes
        return (int) (OpenStackDeploymentVirtualServerMigrateThrottlePocessingStep.getRetryInterval() * DELAY_IN_SECONDS);
    }

    @Override
    public String getName() {
        return "OpenStack Migration Retry Thread";
    }

    @Override
    public boolean isFixedRate() {
        return false;
    }

    @Override
    public int getInitialDelay() {
        return 0;
    }

}

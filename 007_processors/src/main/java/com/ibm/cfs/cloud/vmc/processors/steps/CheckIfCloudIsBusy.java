/*
 * Processing step that rejects a deployable when too many deployments are already executing on its
 * cloud. process delegates to the static isCloudBusy, which skips the check unless both throttling
 * keys are configured. Otherwise it counts the other EXECUTING deployments on the same cloud and
 * lets DeploymentServices.checkAndAddDeployingInstanceNum decide against the configured maximum.
 * The static helpers read the deployment configuration on every call, so a changed value is seen
 * by the next check.
 */
package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.util.PropertiesUtils;
import com.ibm.cfs.util.UIDUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Verifies there are not too many deployments currently executing in the Cloud.
 * The maximum is configurable with the com.ibm.cfs.deployments.vmc.max.concurrent deployment property.
 *
 */
public class CheckIfCloudIsBusy extends AbstractProcessingStep {

    private DeploymentServices deploymentService;
    private Cloud cloud;

    private static final String KEY_CONCURRENT = "com.ibm.cfs.deployments.vmc.max.concurrent"; // $NON-NLS-1$
    private static final String KEY_INTERVAL = "com.ibm.cfs.deployments.vmc.max.concurrent.interval"; // $NON-NLS-1$
    private static final int CONCURRENT_DEFAULT = 5;
    private static final int INTERVAL_DEFAULT = 5;
    private static final int CONCURRENT_INVALID_VALUE = 0; // Returned when no maximum is configured

    public CheckIfCloudIsBusy(DeploymentServices deploymentService, Cloud cloud) {
        this.deploymentService = deploymentService;
        this.cloud = cloud;
    }

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        // Base processing runs before the busy check.
        super.process(deployable);

        if (isCloudBusy(deployable, deploymentService, cloud)) {
            // Only a Deployment gets the overload note in its logs, but any busy Deployable fails
            // with the exception, which stops its preparation.
            if (deployable instanceof Deployment) {
                Deployment deployment = (Deployment) deployable;
                deployment.appendToDeploymentLogs(
                    Messages.getInstance().getString(
                    "log.info.deployment.cloud.overload")); //$NON-NLS-1$
            }
            throw new DeploymentPreparationException(
                Messages.getInstance(),
                "exception.deployment.cloud.overload" //$NON-NLS-1$
            );
        }
    }

    public static boolean
    isCloudBusy(
        Deployable deployable,
        DeploymentServices deploymentService,
        Cloud cloud
    ) {
        // If either configuration key is missing, the check is skipped and the cloud is never
        // reported busy.
        if (!isThrottlingEnabled()) {
            return false;
        }
        
        // Both the definition and its image must exist because the cloud id is read from the
        // image.
        if (deployable.getDeploymentDefinition() == null ||
        	deployable.getDeploymentDefinition().getImage() == null ) {
        	throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.deployable.element.null") );
        }

        int concurrent = getConcurrentMaximum();

        // Get the number of concurrent deployments that are in progress for this
        // entity (cloud)
        String deploymentUid = deployable.getDeploymentDefinition().getImage().getCloudId();
        String deploymentCloudID = new String();
        try{
        	// A malformed uid surfaces from UIDUtil as ArrayIndexOutOfBoundsException and is
        	// rethrown as a CloudException naming that uid.
        	deploymentCloudID = UIDUtil.getCloudIdFromUid(deploymentUid);
        } catch(ArrayIndexOutOfBoundsException e){
        	throw new CloudException(Messages.getInstance(), "cloud.exception.incorrect.cloud.id", new Object[]{deploymentUid}); //$NON-NLS-1$
        }

        int deployingCount = 0;
        Pagination pagination = new Pagination(0, 0);
        // The lookup asks only for deployments in the EXECUTING state.
        pagination.addFilter(Deployment.Attribute.STATE, Deployment.State.EXECUTING.name());
        List<Deployment> deployments;
        try {
        	deployments = deploymentService.getDeployments(null, pagination);
        } catch (UserException e) {
        	deployments = new ArrayList<Deployment>();
        }
        for (Deployment deployment : deployments) {
            String cloudId = new String();
            try {
            	// Deployments without a cloud id are skipped rather than counted.
            	if(deployment.getCloudId() == null) continue;
            	cloudId = UIDUtil.getCloudIdFromUid(deployment.getCloudId());
            } catch(ArrayIndexOutOfBoundsException e){
            	throw new CloudException(Messages.getInstance(), "cloud.exception.incorrect.cloud.id", new Object[]{deployment.getCloudId()}); //$NON-NLS-1$
            }
            // Cannot be itself and must be in the EXECUTING state.
            if (cloudId.equals(deploymentCloudID) &&
                !deployable.getId().equals(deployment.getId()) &&
                deployment.getState() == Deployment.State.EXECUTING &&
                cloud.getSimpleDeployment(deployment.getCloudId()) != null
            ) {
                // A deployment counts only if it is on the same cloud, is not this deployable, is
                // still EXECUTING, and the cloud returns a simple deployment for its id.
                deployingCount++;
            }
        }

        // The cloud is busy when checkAndAddDeployingInstanceNum returns false; for example, with
        // a maximum of 5 and three other executing deployments on the same cloud, it receives that
        // cloud id, 3 and 5.
        return !deploymentService.checkAndAddDeployingInstanceNum(deploymentCloudID, deployingCount, concurrent);
        
    }

    public static boolean
    isThrottlingEnabled() {
        String concurrent = 
            ConfigFileManager
            .getInstance()
            .deploymentConfig()
            .getProperty(KEY_CONCURRENT);

        String interval = 
        	ConfigFileManager
        	.getInstance()
        	.deploymentConfig()
        	.getProperty(KEY_INTERVAL);

        // Both keys must be present; a concurrency value alone does not enable throttling.
        if (concurrent != null && interval != null) {
		return true;
        }

	return false;
    }

    public static int
    getConcurrentMaximum() {
	String concurrent = 
	ConfigFileManager.getInstance().deploymentConfig().getProperty(KEY_CONCURRENT);
	if (concurrent == null) {
	    // 0 marks that no maximum is set; isCloudBusy only reads the maximum after
	    // isThrottlingEnabled has confirmed that the key exists.
	    return CONCURRENT_INVALID_VALUE;
	}

	// CONCURRENT_DEFAULT (5) is passed as the fallback, together with a warning message key for a
	// value that cannot be parsed.
	return PropertiesUtils.getPropertyIntValue(Messages.getInstance(), "log.warning.deployments.concurrent.properties.cannot.parse", KEY_CONCURRENT, concurrent, CONCURRENT_DEFAULT);

    }

    public static float
    getRetryInterval() {
        String interval = 
	    ConfigFileManager.getInstance().deploymentConfig().getProperty(KEY_INTERVAL);
	if (interval == null) {
	    // An unset interval yields 5; a set one is parsed as a float with the same default and
	    // warning key.
	    return INTERVAL_DEFAULT;
	}
        return PropertiesUtils.getPropertyFloatValue(Messages.getInstance(), "log.warning.deployments.concurrent.properties.cannot.parse", KEY_INTERVAL, interval, INTERVAL_DEFAULT);
    }

}

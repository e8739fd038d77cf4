/*
 * Handles a delinquent account by walking its active bills. A running deployment is stopped, and a
 * volume that is in use is detached from the server of its first attachment but kept. A volume
 * that is not in use is looked up and then left alone, and it does not count as processed. Each
 * consumer is handled in its own try block, so a failure is logged under this policy's message key
 * and the loop goes on. The method returns true only if at least one stop or detach succeeded.
 */
package com.ibm.cfs.services.billing.policies;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

/**
 * Stops the running deployments and detaches the volumes of a delinquent account.
 */
public class ShutdownDeploymentsDetachVolumesPolicy extends AbstractDelinquencyPolicy {
    public static final String POLICY_ID = "com.ibm.cfs.services.billing.policies.shutdowndetach";

    private final static LocalizedMessages MESSAGES = Messages.getInstance();

    public ShutdownDeploymentsDetachVolumesPolicy() {
        super(POLICY_ID, "Shutdown deployments and detach volumes");
    }

    @Override
    public boolean delinquent(Account account) {
        boolean processedDelinquent = false;
        List<Bill> bills = account.getActiveBills();
        for (Bill bill : bills) {
            Billable consumer = bill.getConsumer();

            if (new Deployment().getType().equals(consumer.getType())) {

                try {
                    Deployment deployment = deployments.getService().getDeployment(consumer
                            .getId());
                    // A deployment that is not running is skipped; only a stop call that returns
                    // sets the processed flag.
                    if (deployment.isRunning()) {
                        Log.getInstance().fine("Processed delinquent. Prepare stop workload.");
                        deployments.getService().stopDeployment(consumer.getId());
                        processedDelinquent = true;
                    }
                } catch (Exception ex) {
                    // If the stop fails it might be because of a lack of credit in the account so log a message to
                    // highlight that.
                    Log.getInstance().severe(
                            MESSAGES.getDetailedMessage(
                                    "log.severe.shutdowndeploymentsdetachvolumespolicy.lack.credit.in.account",
                                    new Object[] { ex.getMessage() }));
                }
            }
            if (new Volume().getType().equals(consumer.getType())) {

                try {
                    String volCloudId = consumer.getId();
                    // Takes index 3 of the consumer id split on "/" as the cloud volume id, so
                    // "/a/b/c" gives "c". An id with fewer segments raises an exception that the
                    // catch logs.
                    String volumeId = volCloudId.split("/")[3];
                    Cloud cloud = cloudManagerProxy.getCloudManger().getDeploymentCloud();
                    Volume volume = cloud.getVolumeById(volumeId);
                    Log.getInstance().fine("Processed delinquent. Prepare detach volumes.");
                    // A detach is attempted only for an IN_USE volume and uses its first
                    // attachment. The server id is cut from the attachment id the same way, and
                    // both the full and the cut id are passed.
                    if (volume.getVolumeStatus().equals(Volume.VolumeStatus.IN_USE)) {
                        String vsCloudId = volume.getAttachments().get(0).getServerId();
                        String serverId = vsCloudId.split("/")[3];
                        cloud.detachVirtualServerVolume(vsCloudId, serverId, volumeId);
                        // Set only after the detach call returns, so a detach that throws leaves
                        // the flag unchanged for this bill.
                        processedDelinquent = true;
                    }

                } catch (Exception ex) {
                    // If detach volume fails it might be because of a lack of credit in the account so log a message to
                    // highlight that.
                    Log.getInstance().severe(
                            MESSAGES.getDetailedMessage(
                                    "log.severe.shutdowndeploymentsdetachvolumespolicy.lack.credit.in.account",
                                    new Object[] { ex.getMessage() }));
                }
            }
        }
        return processedDelinquent;
    }
}

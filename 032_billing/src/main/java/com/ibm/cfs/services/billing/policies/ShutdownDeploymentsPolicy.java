/*
 * Stops the running deployments billed to a delinquent account and ignores bills for any other
 * consumer type. Each deployment is fetched and, if it is running, stopped inside its own try
 * block, so a failure is logged and the remaining bills are still processed. The return value is
 * true when at least one stop succeeded.
 */
package com.ibm.cfs.services.billing.policies;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;

import java.util.List;

/**
 * Stops the running deployments of a delinquent account.
 */
public class ShutdownDeploymentsPolicy extends AbstractDelinquencyPolicy {

    public static final String POLICY_ID = "com.ibm.cfs.services.billing.policies.shutdown";

    public ShutdownDeploymentsPolicy() {
        super(POLICY_ID, "Shutdown deployments");
    }

    @Override
    public boolean delinquent(Account account) {

        boolean processedDelinquent = false;

        List<Bill> bills = account.getActiveBills();
        for (Bill bill : bills) {
            Billable consumer = bill.getConsumer();

            // Bills whose consumer is not a deployment are skipped before any service call is
            // made.
            if (!new Deployment().getType().equals(consumer.getType())) {
                continue;
            }

            try {
                Deployment deployment = deployments.getService()
                        .getDeployment(consumer.getId());
                // A deployment that is not running is left alone and does not count towards the
                // result.
                if (deployment.isRunning()) {
                    Log.getInstance().fine("Processed delinquent. Prepare stop workload.");
                    deployments.getService().stopDeployment(consumer.getId());

                    processedDelinquent = true;
                }
            } catch (Exception ex) {
                // If the stop fails it might be because of a lack of credit in the account so log a message to
                // highlight that.
                Log.getInstance().severe(
                        Messages.getInstance().getDetailedMessage(
                                "log.severe.shutdowndeploymentspolicy.lack.credit.in.account",
                                new Object[] { ex.getMessage() }));
            }
        }

        return processedDelinquent;
    }
}

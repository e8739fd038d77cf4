/*
 * Copies billing accounts from the source database into the target store and relinks deployment
 * bills to the target deployments. It first maps each source cloud group id to the id of the
 * target group with the same host name, so the cloud groups must already be migrated. Each bill
 * whose consumer is a deployment found in the source is pointed at the target deployment whose
 * rewritten cloud id matches. Ids of accounts, bills, charges and credits are cleared before each
 * account is created in the target, and the number of accounts is logged.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.persistence.stores.AccountStore;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountsMigrationStep extends AbstractMigrationStep
{
    public AccountsMigrationStep(StoresService storesService)
    {
        super(storesService);
    }

    public AccountsMigrationStep(StoresService preStoresService, StoresService storesService)
    {
        super(preStoresService, storesService);
    }

    @Override
    public void migrate()
    {
        // Source ids are gathered here as each record's id is cleared.
        List<String> accountIds = new ArrayList<String>();
        List<String> billIds = new ArrayList<String>();
        List<String> chargeIds = new ArrayList<String>();
        // Source stores are opened on the set database path; target stores use the service
        // default.
        AccountStore preAccountStore = (AccountStore) preStoresService.getStore(AccountStore.class, databasePath);
        AccountStore newAccountStore = (AccountStore) storesService.getStore(AccountStore.class);

        DeploymentStore preDeploymentStore = (DeploymentStore) preStoresService.getStore(DeploymentStore.class, databasePath);
        DeploymentStore newDeploymentStore = (DeploymentStore) storesService.getStore(DeploymentStore.class);

        CloudGroupStore preCloudGroupStore = (CloudGroupStore) preStoresService.getStore(CloudGroupStore.class, databasePath);
        CloudGroupStore newCloudGroupStore = (CloudGroupStore) storesService.getStore(CloudGroupStore.class);
        Map<String, String> cloudIdMapping = new HashMap<String, String>();

        for (CloudGroup oldCloudGroup : preCloudGroupStore.getCloudGroups())
        {
            // Matched by host name because group ids differ between the two databases.
            CloudGroup newCloudGroup = newCloudGroupStore.getCloudGroupByHostName(oldCloudGroup.getHostname());
            cloudIdMapping.put(oldCloudGroup.getId(), newCloudGroup.getId());
        }

        for (Account account : preAccountStore.getAccounts())
        {
            for (Bill bill : account.getBills())
            {
                billIds.add(bill.getInvoiceNumber());
                String resourceType = bill.getConsumer().getResourceType().toString();
                if (resourceType.equals(ResourceType.DEPLOYMENT.toString()))
                {
                    String oldDeployId = bill.getConsumer().getId();
                    Deployment oldDeployment = preDeploymentStore.getDeploymentByID(oldDeployId);
                    // A deployment missing from the source leaves the bill's consumer unchanged,
                    // and so does a missing target match below.
                    if (oldDeployment != null)
                    {
                        String oldCloudId = oldDeployment.getCloudId();
                        String oldCloudGroupId = oldDeployment.getCloudInfo().getId();
                        // A cloud id contains its cloud group id right after "//", so the old group
                        // id is swapped for the new one there, as the deployments step did. For
                        // example, "cloud://1/vm1" with mapping 1→9 becomes "cloud://9/vm1".
                        oldCloudId = oldCloudId.replace("//" + oldCloudGroupId, "//" + cloudIdMapping.get(oldCloudGroupId));
                        Deployment newDeployment = newDeploymentStore.getDeploymentByCloudID(oldCloudId, false);
                        if (newDeployment != null)
                        {
                            bill.setResource(newDeployment);
                        }
                    }
                }
                // Cleared, like each id below, so the copy is saved without its source id.
                bill.setInvoiceNumber(null);

                for (Charge charge : bill.getCharges())
                {
                    chargeIds.add(charge.getId());
                    charge.setId(null);
                }
            }
            // Credits have nothing rewritten except their ids.
            for (Credit credit : account.getCredits())
            {
                credit.setId(null);
            }
            // The source id is recorded before it is cleared; the size of this list is the count
            // logged below.
            accountIds.add(account.getId());
            account.setId(null);
            newAccountStore.createAccount(account);
        }
        Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.accountsInfo", accountIds.size()));
    }
}

/*
 * Copies cloud group configurations from the source database into the target store. Each OpenStack
 * group has a missing SSL flag defaulted to false and is preceded in the target by a new IaaS
 * gateway group built from its host, credentials, messaging settings and state. The OpenStack
 * group itself then gets a port chosen by its SSL flag and a fixed region. The logged count covers
 * source groups only, not the added gateways.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.IaasGateway;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.List;

public class CloudsMigrationStep extends AbstractMigrationStep {

    private static final String OPENSTACK_CLOUD = "OpenStack";
    private static final String IAAS_GATEWAY = "IaaSGateway";
    private static final String REGION = "regionOne";

    public CloudsMigrationStep(StoresService storesService) {
        super(storesService);
    }

    public CloudsMigrationStep(StoresService preStoresService, StoresService storesService) {
        super(preStoresService, storesService);
    }

    @Override
    public void migrate() {
        List<String> cloudIds = new ArrayList<String>();
        CloudGroupStore preCloudGroupStore = (CloudGroupStore) preStoresService.getStore(CloudGroupStore.class, databasePath);
        CloudGroupStore cloudGroupStore = (CloudGroupStore) storesService.getStore(CloudGroupStore.class);
        for (CloudGroup cloudGroup : preCloudGroupStore.getCloudGroups()) {
            // The source id is kept only for the count, then cleared so the target stores the
            // group without it.
            cloudIds.add(cloudGroup.getId());
            cloudGroup.setId(null);
            // Defaulting the flag here keeps the unboxing of isSslEnabled further down from
            // meeting a null.
            if (OPENSTACK_CLOUD.equals(cloudGroup.getCloudType()) && cloudGroup.isSslEnabled() == null) {
                cloudGroup.setSslEnabled(false);
            }
            if (OPENSTACK_CLOUD.equals(cloudGroup.getCloudType())) {
                IaasGateway iaasGateway = new IaasGateway();
                iaasGateway.setId(null);
                iaasGateway.setCloudGroupDescription("Iaasgateway");
                iaasGateway.setCloudGroupName("IaasGateway");
                iaasGateway.setCloudType(IAAS_GATEWAY);
                iaasGateway.setDomainName(cloudGroup.getDomainName());
                iaasGateway.setHostname(cloudGroup.getHostname());
                iaasGateway.setCloudCapabilities(cloudGroup.getCloudCapabilities());
                // The gateway gets this fixed port rather than the group's own.
                iaasGateway.setCloudPort(9973);
                iaasGateway.setDescription("Iaasgateway");
                iaasGateway.setJmsPort(cloudGroup.getJmsPort());
                iaasGateway.setJmsSslEnable(cloudGroup.isJmsSslEnable());
                iaasGateway.setMock(cloudGroup.isMock());
                iaasGateway.setMockType(cloudGroup.getMockType());
                iaasGateway.setName(cloudGroup.getName());
                iaasGateway.setPassword(cloudGroup.getPassword());
                // Read through a static call on CloudGroup, not from this group.
                iaasGateway.setRefreshInterval(CloudGroup.getRefreshInterval());
                // Gateways carry no regions; only the OpenStack group gets one below.
                iaasGateway.setRegions(null);
                iaasGateway.setRegion(null);
                iaasGateway.setState(cloudGroup.getState());
                iaasGateway.setTenantName(cloudGroup.getTenantName());
                iaasGateway.setTimeout(cloudGroup.getTimeout());
                iaasGateway.setTrusted(cloudGroup.isTrusted());
                iaasGateway.setUsername(cloudGroup.getUsername());
                iaasGateway.setVersion(cloudGroup.getVersion());
                cloudGroupStore.addCloudGroup(iaasGateway);
                if (cloudGroup.isSslEnabled()) {
                    cloudGroup.setCloudPort(5671);
                } else {
                    cloudGroup.setCloudPort(5672);
                }
                cloudGroup.setRegion(REGION);
            }
            // Every group, OpenStack or not, is added; for OpenStack groups this comes after their
            // gateway.
            cloudGroupStore.addCloudGroup(cloudGroup);
        }
        Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.cloudConfigs", cloudIds.size()));
    }
}

/*
 * Rebuilds each network configuration from the old database as a new SimpleNetworkConfiguration in
 * the new database. Each configuration's settings are copied field by field, an empty subnet is
 * given a default, the cloud group is found by hostname in the new store, and all IP addresses are
 * registered on the new object. Any configuration with the same name already in the new store is
 * deleted before the rebuilt one is added. The log message reports the number of IP addresses
 * moved, not the number of configurations.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.SimpleNetworkConfiguration;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.NetworkConfigurationStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Migrate network profiles for new database path
 *
 */
public class NetworkProfilesMigrationStep extends AbstractMigrationStep {
    
    public NetworkProfilesMigrationStep(StoresService storesService) {
        super(storesService);
    }
    
    public NetworkProfilesMigrationStep(StoresService preStoresService, StoresService storesService) {
        super(preStoresService, storesService);
    }

    public void migrate() {
        List<String> networkProfileIds = new ArrayList<String>();
        // Collects every migrated IP address string; only its size is logged.
        List<String> ipAddressIds = new ArrayList<String>();
        
        NetworkConfigurationStore preNetworkProfileStore = (NetworkConfigurationStore)preStoresService.getStore(NetworkConfigurationStore.class, databasePath);
        NetworkConfigurationStore newNetworkProfileStore = (NetworkConfigurationStore)storesService.getStore(NetworkConfigurationStore.class);
        CloudGroupStore cloudGroupStore = (CloudGroupStore)storesService.getStore(CloudGroupStore.class);

        for(NetworkConfiguration networkProfile : preNetworkProfileStore.getNetworkConfigurations()){
            
            networkProfileIds.add(networkProfile.getName());
            
            // The same-named configuration is looked up before the new one is added, so the later
            // delete can only remove the configuration that was there before.
            NetworkConfiguration existNetworkProfile = newNetworkProfileStore.getNetworkConfigurationByName(networkProfile.getName());
            // A new object is built rather than the old one saved, so no ID from the old database
            // is carried over.
            NetworkConfiguration newNetworkProfile = new SimpleNetworkConfiguration(networkProfile.getName());
            String sourceFile = networkProfile.getSourceFile();
            newNetworkProfile.setSourceFile(sourceFile);
            newNetworkProfile.setDns1(networkProfile.getDns1());
            newNetworkProfile.setDns2(networkProfile.getDns2());
            newNetworkProfile.setGateway1(networkProfile.getGateway1());
            newNetworkProfile.setGateway2(networkProfile.getGateway2());
            newNetworkProfile.setDomain(networkProfile.getDomain());
            String subnet = networkProfile.getSubnet();
            // if subnet is null or empty, set it to default value "255.255.255.0"
            if (subnet == null || subnet.isEmpty()){
                subnet = "255.255.255.0"; //$NON-NLS-1$
            }
            newNetworkProfile.setSubnet(subnet);
            newNetworkProfile.setNetworkId(networkProfile.getNetworkId());
            newNetworkProfile.setDomainSuffixes(networkProfile.getDomainSuffixes());
            newNetworkProfile.setUseDHCP(networkProfile.isUseDHCP());
            newNetworkProfile.setWins1(networkProfile.getWins1());
            newNetworkProfile.setWins2(networkProfile.getWins2());
            newNetworkProfile.setDefaultNetworkConfiguration(networkProfile.isDefaultNetworkConfiguration());
            newNetworkProfile.setDescription(networkProfile.getDescription());
            newNetworkProfile.setHostnamePrefix(networkProfile.getHostnamePrefix());
            newNetworkProfile.setComputerNamePrefix(networkProfile.getComputerNamePrefix());
            newNetworkProfile.setWindowsDomain(networkProfile.getWindowsDomain());
            newNetworkProfile.setWindowsDomainUser(networkProfile.getWindowsDomainUser());
            newNetworkProfile.setWindowsDomainPassword(networkProfile.getWindowsDomainPassword());
            newNetworkProfile.setWorkgroup(networkProfile.getWorkgroup());
            newNetworkProfile.setObtainFromDNS(networkProfile.obtainFromDNS());

            // locate the new Cloud Provider in the new database and connect it to the network profile
            
            if (networkProfile.getCloudInfoResource() != null){
                // The cloud group is matched by hostname, so the link points at the new database's
                // group; with no cloud info the new configuration has none.
                String hostName = networkProfile.getCloudInfoResource().getHostname();
                CloudGroup newCloudGroup = cloudGroupStore.getCloudGroupByHostName(hostName);
                newNetworkProfile.setCloudInfoResource(newCloudGroup);
            }
            
            // migrate all the IP addresses of the network profiles
            
            for(IPAddress ip : networkProfile.listAll()){
                ipAddressIds.add(ip.getAddress());
                // Each IP address of the old configuration is registered on the new one and is
                // saved along with it.
                newNetworkProfile.register(ip);
            }
            
            // remove existing network profile
            if(existNetworkProfile != null) {
                // Deleting the existing same-named configuration first leaves the new store with
                // the rebuilt copy in place of the old one.
                newNetworkProfileStore.deleteNetworkConfiguration(existNetworkProfile.getId());
             }
            
            // save updated network profile to database
                newNetworkProfileStore.addNetworkConfiguration(newNetworkProfile);
            }
        // Logs the total count of IP addresses across all migrated configurations.
        Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.ipAddressesInfo", new Object[]{ipAddressIds.size()}));
       }
    
}

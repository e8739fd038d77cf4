/*
 * Copies every image from the old database into the new one and rewrites the references it carries
 * so they point at records already in the new database. A map from old to new network IDs is built
 * first by matching networks by name. Each image then has the network IDs in its NETWORK
 * deployment properties remapped, the cloud group segment of its target ID and cloud ID rewritten,
 * and its project swapped for the same-named project in the new store. Image and property IDs are
 * cleared before saving so the new store generates fresh ones. The network, cloud group and
 * project lookups search only the new store, so those records need to be there before this step
 * runs.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.NetworkConfigurationStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Migrate image for new database path
 *
 */
public class ImagesMigrationStep extends AbstractMigrationStep {
    
    public ImagesMigrationStep(StoresService storesService) {
        super(storesService);
    }
    
    public ImagesMigrationStep(StoresService preStoresService, StoresService storesService) {
        super(preStoresService, storesService);
    }

    public void migrate() {
        
        // Holds the old image IDs only so their count can be logged at the end.
        List<String> imageIds = new ArrayList<String>();
        
        // Old-side stores are opened with databasePath, while new-side stores use the store
        // service's default.
        ImageStore preImageStore = (ImageStore)preStoresService.getStore(ImageStore.class, databasePath);
        ImageStore newImageStore = (ImageStore)storesService.getStore(ImageStore.class);
        
        ProjectStore newProjectStore = (ProjectStore)storesService.getStore(ProjectStore.class);
        
        // Compare the networks from the old and new DB by network name and
        // use the old and new network IDs in a map to do remapping for the 
        // values and originValues of the network deployment properties below.
        
        NetworkConfigurationStore preNetworkStore = (NetworkConfigurationStore)preStoresService.getStore(NetworkConfigurationStore.class, databasePath);
        NetworkConfigurationStore newNetworkStore = (NetworkConfigurationStore)storesService.getStore(NetworkConfigurationStore.class);

        List<NetworkConfiguration> networks = preNetworkStore.getNetworkConfigurations();
        
        // String.matches needs the whole value to match, so "{12}" matches but "x{12}" or "{12}x"
        // does not.
        String KEY_REGEX = "\\{(\\w+)\\}"; //$NON-NLS-1$
        
        // Maps old network ID to new network ID; an old network with no same-named network in the
        // new store gets no entry, so references to it are not remapped below.
        Map<String, String> networksMap = new HashMap<String, String>();

        for(NetworkConfiguration oldNetwork: networks){
            
            String oldNetworkId = oldNetwork.getId();
            String newNetworkId = null;

            NetworkConfiguration newNetwork = newNetworkStore.getNetworkConfigurationByName(oldNetwork.getName());
            if(newNetwork != null){
                newNetworkId = newNetwork.getId();
                
                networksMap.put(oldNetworkId, newNetworkId);
            }
        }
        
        CloudGroupStore cloudGroupStore = (CloudGroupStore)storesService.getStore(CloudGroupStore.class);
        
        // Each image read from the old store is rewritten in memory and saved as a new record.
        for(Image image: preImageStore.getImages()) {

            imageIds.add(image.getId());
            
            String imageCloudGroupId = null;
            String oldCloudGroupId = null;

            // Both IDs stay null when the image has no cloud info or its cloud info has no ID;
            // otherwise the new group is found by the old group's hostname.
            if(image.getCloudInfo()!=null && image.getCloudInfo().getId()!=null){
                CloudGroup imageCp = cloudGroupStore.getCloudGroupByHostName(image.getCloudInfo().getHostname());
                imageCloudGroupId = imageCp.getId();
                oldCloudGroupId = image.getCloudInfo().getId();
            }

            // An image listed with no definition or an empty property list is reloaded by ID from
            // the old store, and the remapping below works on the reloaded object.
            if (image.getDeploymentDefinition()==null || image.getDeploymentDefinition().getDeploymentProperties().size()==0){
                image = preImageStore.getImageByID(image.getId());
            }
            
            // remap network deploymentProperty values and originValues using the network name mapping
            if (image.getDeploymentDefinition()!=null){
                
                for(DeploymentProperty deploymentProperty: image.getDeploymentDefinition().getDeploymentProperties() ){
                    
                    deploymentProperty.setId(null); // setting with null so the DB can generate a new ID.
                    
                    // Only properties whose classification name equals NETWORK have their values
                    // remapped; other properties keep their values and only lose their IDs.
                    if (deploymentProperty.getClassification() != null && DeploymentProperty.Classification.NETWORK.name().equals(deploymentProperty.getClassification().name())) {
                        
                        List<String> originValues = deploymentProperty.getOriginValues();
                        List<String> values = deploymentProperty.getValues();
                        
                        List<String> newOriginValues = new ArrayList<String>();
                        List<String> newValues = new ArrayList<String>();
                        
                        // Example: with networksMap {"12" -> "45"}, origin value "{12}" is
                        // stripped to "12", mapped to "45" and collected as "{45}"; values that
                        // don't match KEY_REGEX or have no mapping are not collected.
                        for (String originValue : originValues) {
                            
                            if (originValue.matches(KEY_REGEX)){
                                
                                String oldNetworkId = originValue.replace("{","").replace("}","");
                                
                                String newNetworkId = networksMap.get(oldNetworkId);
                                
                                if (newNetworkId!=null){
                                    newNetworkId = "{" + newNetworkId + "}";
                                    newOriginValues.add(newNetworkId);
                                }
                            }   
                        }
                        
                        // The list is replaced only if at least one value was mapped; then any
                        // unmapped values are dropped, and if none were mapped the original origin
                        // values stay as they were.
                        if (newOriginValues.size() > 0) {
                            deploymentProperty.clearOriginValues();
                            for (String newOriginValue : newOriginValues) {
                                deploymentProperty.addOriginValue(newOriginValue);
                            }
                        }
                        
                        // Same remapping as for origin values, applied to the current values.
                        for (String value : values) {
                            
                            if (value.matches(KEY_REGEX)){
                                
                                String oldNetworkId = value.replace("{","").replace("}","");
                                
                                String newNetworkId = networksMap.get(oldNetworkId);
                                
                                if (newNetworkId!=null){
                                    newNetworkId = "{" + newNetworkId + "}";
                                    newValues.add(newNetworkId);
                                }
                            }  
                        }
                        
                        if (newValues.size() > 0) {
                            deploymentProperty.clearValues();
                            for (String newValue : newValues) {
                                deploymentProperty.addValue(newValue);
                            }
                        }
                    }
                }

                // Update the target IDs to point at the new cloud group.
                
                if (image.getDeploymentDefinition().getTarget() != null){
                    
                    // Every "//" followed by the old group ID becomes "//" followed by the new
                    // one, e.g. with old group "3" and new group "8", "//3" turns into "//8".
                    String targetId = image.getDeploymentDefinition().getTarget().getId();
                    
                    if(targetId != null){
                        targetId = targetId.replace("//"+oldCloudGroupId, "//"+imageCloudGroupId );
                        image.getDeploymentDefinition().getTarget().setId(targetId);
                    }
                }
            }

            // locate the new Project in the new database and connect it to the image
            
            if (image.getProject() != null){
                // The project is replaced by whatever the new store returns for that name, so an
                // image keeps no link to the old project record.
                image.setProject(newProjectStore.getProjectByName(image.getProject().getName(), false));
            }

            // The cloud group is looked up again by hostname, and the cloud ID's "//oldId" segment
            // is rewritten before the cloud info is replaced, since the replacement reads the old
            // group ID from the cloud info.
            if(image.getCloudInfo()!=null && image.getCloudInfo().getId() != null){
                CloudGroup newCloudGroup = cloudGroupStore.getCloudGroupByHostName(image.getCloudInfo().getHostname());
                
                image.setCloudId(image.getCloudId().replace("//"+image.getCloudInfo().getId(), "//"+newCloudGroup.getId()));
                image.setCloudInfo(newCloudGroup);
            }
            
            // A missing old-definition flag is stored as false.
            if (image.isOldDefinition() == null){
                    image.setIsOldDefinition(false);
            }

            image.setId(null); // Do this to force creation of a new database entry with a freshly generated CFS ID.
            
            // With its ID cleared, the image is stored as a new record.
            newImageStore.save(image);
        }
        
        // Logs how many images were read from the old store.
        Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.appliancesInfo", new Object[]{imageIds.size()}));
       
    }
}

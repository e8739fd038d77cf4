/*
 * Copies every metric from the old database into the new one, pointing its cloud, object, project
 * and workload references at the matching records in the new database. An old-to-new cloud group
 * ID map is built first by looking up each old cloud group's hostname in the new store. For each
 * metric, the cloud group segment of its global object ID and its cloud ID are rewritten through
 * that map, and its object ID is linked to the virtual server found under the rewritten global
 * object ID. PROJECT_ID and WORKLOAD_ID metric values are then remapped through project names and
 * rewritten deployment cloud IDs. These lookups read the new store, so cloud groups, projects and
 * deployments need to be migrated before this step.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.MetricStore;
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
 * Migrate metrics information for new database path
 *
 */
public class MetricsMigrationStep extends AbstractMigrationStep {
    
    public MetricsMigrationStep(StoresService storesService) {
        super(storesService);
    }
    
    public MetricsMigrationStep(StoresService preStoresService, StoresService storesService) {
        super(preStoresService, storesService);
    }

    public void migrate() {
        List<String> metricIds = new ArrayList<String>();
        MetricStore preMetricStore = (MetricStore)preStoresService.getStore(MetricStore.class, databasePath);
        MetricStore newMetricStore = (MetricStore)storesService.getStore(MetricStore.class);
        CloudGroupStore preCloudGroupStore = (CloudGroupStore)preStoresService.getStore(CloudGroupStore.class, databasePath);
        CloudGroupStore newCloudGroupStore = (CloudGroupStore)storesService.getStore(CloudGroupStore.class);
        ProjectStore preProjectStore = (ProjectStore)preStoresService.getStore(ProjectStore.class, databasePath);
        ProjectStore newProjectStore = (ProjectStore)storesService.getStore(ProjectStore.class);
        DeploymentStore preDeploymentStore = (DeploymentStore)preStoresService.getStore(DeploymentStore.class, databasePath);
        DeploymentStore newDeploymentStore = (DeploymentStore)storesService.getStore(DeploymentStore.class);
        
        // Maps each old cloud group ID to the ID of the new cloud group with the same hostname.
        Map<String, String> cloudIdMapping = new HashMap<>();
        for (CloudGroup oldCloudGroup : preCloudGroupStore.getCloudGroups()) {
            CloudGroup newCloudGroup = newCloudGroupStore.getCloudGroupByHostName(oldCloudGroup.getHostname());
            cloudIdMapping.put(oldCloudGroup.getId(), newCloudGroup.getId());
        }
        
        for(MetricInfo metric : preMetricStore.getMetrics()) {
            metricIds.add(metric.getId());
            // Every metric gets an extra IP metric value with an empty identifier before it is
            // saved.
            metric.addMetricValue(new MetricValue(MetricInfo.Identifier.IP.name(), "", null));
                                                  
            // Metrics whose cloud ID has no entry in the map keep their cloud and object
            // references unchanged.
            if (cloudIdMapping.containsKey(metric.getCloudId())){
                // Example: with mapping "3" -> "8", "//3" in the global object ID becomes "//8";
                // this replacement reads the old cloud ID, so it has to happen before setCloudId
                // overwrites it.
                metric.setGlobalObjectId(metric.getGlobalObjectId().replace("//" + metric.getCloudId(), 
                        "//" + cloudIdMapping.get(metric.getCloudId())));
                metric.setCloudId(cloudIdMapping.get(metric.getCloudId()));
                
                // The virtual server lookup uses the already rewritten global object ID, and the
                // object ID is left unchanged if none is found.
                VirtualServer vs = newDeploymentStore.getVirtualServerByCloudID(metric.getGlobalObjectId());
                if (vs!=null){
                    metric.setObjectId(vs.getId());
                }
            }
            // Clearing each value's ID lets the new store create new value records, including the
            // IP value added above.
            for(MetricValue value : metric.getMetricValues()) {
                //force creation of a new database entry with a new generated CFS id
                value.setId(null);
                // A project ID is remapped by reading the old project's name and taking the ID of
                // the same-named project in the new store; the value is left unchanged if either
                // project is missing.
                if(value.getIdentifierValue() != null && MetricInfo.Identifier.PROJECT_ID.name().equals(value.getMetricName())) {
                    String oldProjectId = value.getIdentifierValue();
                    Project oldProject = preProjectStore.getProjectByID(oldProjectId, false);
                    if (oldProject != null){
                        Project newProject = newProjectStore.getProjectByName(oldProject.getName(), false);
                        if (newProject != null){
                            value.setIdentifierValue(newProject.getId());
                        }
                    }
                } else if(value.getIdentifierValue() != null && MetricInfo.Identifier.WORKLOAD_ID.name().equals(value.getMetricName())) {
                    String oldWorkloadId = value.getIdentifierValue();
                    // A workload ID is remapped by rewriting the old deployment's cloud ID through
                    // cloudIdMapping and looking up the new deployment by that cloud ID; the value
                    // is left unchanged if none is found.
                    Deployment oldWorkload = preDeploymentStore.getDeploymentWithoutDefinition(oldWorkloadId);
                    if (oldWorkload!= null && oldWorkload.getCloudInfo()!=null){
                        String oldWorkloadCloudId = oldWorkload.getCloudId();
                        
                        Deployment newWorkload = newDeploymentStore.getDeploymentByCloudID(
                                oldWorkloadCloudId.replace("//" + oldWorkload.getCloudInfo().getId(), "//" + cloudIdMapping.get(oldWorkload.getCloudInfo().getId())), false);
                        
                        if (newWorkload!=null){
                            value.setIdentifierValue(newWorkload.getId());
                        }
                    }

                } 
            }

            //force creation of a new database entry with a new generated CFS id
            metric.setId(null);
            // With its ID cleared above, the metric is added as a new record.
            newMetricStore.addMetricInfo(metric);
        }

        // Logs how many metrics were read from the old store.
        Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.metricsInfo", new Object[]{metricIds.size()}));
    }
}

/*
 * Processing step that adds one optional storage property for each disk whose size can be changed.
 * It finds the "storagemapping" property, from the cloud's targetless virtualization properties
 * for system pool targets or from the deployable's own properties otherwise. It parses each option
 * as a JSON array that describes a disk and builds a LONG property for each disk flagged as
 * changeable. The new properties are sorted by name and appended to the deployment properties.
 */
package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Expands the deployment properties of a {@link Deployable} with disk properties for user-configurable disks.
 * 
 *
 */
public class DiskPropertyInitiator extends AbstractProcessingStep {
    protected static final LocalizedMessages messages = Messages.getInstance();
    private static final String NLS_CATEGORY_STORAGE = "category.storage";

    private Cloud cloud = null;

    /**
     * Whether or not to load the disk mappings for a system pool target with the image ID of the deployment
     * definition instead of the deployable's cloud ID.
     */
    private boolean useAdminImage;

    /**
     * @param cloud The {@link Cloud} in which the deployment will take place.
     * 
     * @param useAdminImage If any image in the deployment definition is an admin image, this will be <code>true</code>.
     */
    public DiskPropertyInitiator(Cloud cloud, boolean useAdminImage) {
        this.cloud = cloud;
        this.useAdminImage = useAdminImage;
    }

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        // Base processing runs first; deploymentDefinition, deploymentProperties and userLocale
        // below are inherited.
        super.process(deployable);

        DeploymentProperty storagepoolProp = null;
        DeploymentTarget dt = deploymentDefinition.getTarget();

        // Targets are compared by type name, not by the type value itself.
        if (VMControlTargetType.SYSTEM_POOL.typeName().equals(dt.getType().typeName())) {
            DeploymentDefinition dd = null;
            // With an admin image, the mapping is loaded by the image's cloud id; otherwise by the
            // deployable's own cloud id.
            if (useAdminImage) {
                dd = cloud.getTargetlessVirtuallizationProperties(deployable.getDeploymentDefinition().getImage().getCloudId(), userLocale);
            } else {
                dd = cloud.getTargetlessVirtuallizationProperties(deployable.getCloudId(), userLocale);
            }
            storagepoolProp = dd.getDeploymentProperties().findByName("storagemapping");
        } else {
            storagepoolProp = deploymentProperties.findByName("storagemapping");
        }

        // With no mapping there are no disks to expose, so the properties are left unchanged.
        if(storagepoolProp == null){
        	return;
        }

        Map<String, String> sp = storagepoolProp.getOptions();  // Storage Mapping Property
        Set<String> keySet = sp.keySet();
        List<DeploymentProperty> diskProperties = new ArrayList<DeploymentProperty>();
        for (String oneKey : keySet) {
           String oneElement = sp.get(oneKey); // get the mapping json
           try {
               JSONArray ja = new JSONArray(oneElement);
               // In each array, element 0 holds the disk name in "value", and element 1 holds
               // "changeable" and a size in "value"; only the exact string "true" makes the disk
               // configurable.
               if(ja.getJSONObject(1).optString("changeable").equals("true")){
    	          DeploymentProperty diskProperty = new DeploymentProperty();
    	          diskProperty.setName(ja.getJSONObject(0).optString("value"));
    	          //Some KVM virtual appliances support changeable disk size if you deploy them on the host level
    	          if(Deployable.Hypervisor.KVM.name().equals(deployable.getHypervisor()) && VMControlTargetType.HOST.typeName().equals(dt.getType().typeName())){
    	        	  // For a KVM deployable on a host target, the default size is taken from
    	        	  // element 2 instead of element 1.
    	        	  diskProperty.setValue(ja.getJSONObject(2).optString("value"));
    	          }else{
    	        	  diskProperty.setValue(ja.getJSONObject(1).optString("value"));
    	          }

    	          // The description is localized for the user and includes the disk name.
    	          diskProperty.setDescription(messages.getString(userLocale, "disk.size.propery.description", new Object[] {diskProperty.getName()}));
    	          diskProperty.setBasic(false);
    	          diskProperty.setClassification(DeploymentProperty.Classification.STORAGE);
    	          diskProperty.setType(DeploymentProperty.PropertyType.LONG);
    	          diskProperty.setRequired(false);
    	          diskProperty.setCategory(messages.getString(userLocale, NLS_CATEGORY_STORAGE));
    	          DeploymentProperty.Rules rule = new DeploymentProperty.Rules();
    	          // Rule values are set as strings: a minimum of 1 and a linear increment of 256.
    	          rule.setMin("1");
    	          rule.setIncrement("256");
    	          rule.setIncrementType("LINEAR");
    	          diskProperty.setRules(rule);

    			  diskProperties.add(diskProperty);
               }else{
            	   // A disk that is not changeable is only logged at finer level, and no property
            	   // is made for it.
            	   Log.getInstance().finer(new StringBuilder("Disk resize is not available for this image ")
            	   		.append( deployable.getDeploymentDefinition().getImage().getCloudName()).append(".").toString());
               }
           } catch (JSONException e) {
        	   // A single parse failure aborts the whole step, so no disk properties are added,
        	   // not even for mappings parsed earlier.
        	   throw new DeploymentPreparationException(Messages.getInstance(),
           				"illegal.argument.deployment.storagemapping.invalid"); //$NON-NLS-1$
           }
       }

        // Sorting by name gives a fixed order that does not depend on the map's key order; String
        // comparison puts "disk1", "disk10", "disk2" in that order.
        Collections.sort(diskProperties, new Comparator<DeploymentProperty>() {
            @Override
            public int compare(DeploymentProperty object1, DeploymentProperty object2) {
                String keyA = object1.getName();
                String keyB = object2.getName();
                return keyA.compareTo(keyB);
            }
        });

        // The new properties are appended only after every mapping has been parsed.
        deploymentProperties.addAll(diskProperties);
    }
}

package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.List;

/**
 * A marshaller for converting a DeploymentDefinition CFS resource into the JSON
 * expected by the CFS cloud sub-system.
 */
public class DeploymentDefinitionMarshaller implements Marshaller<DeploymentDefinition> {
	/**
	 * The default constructor
	 */
	public DeploymentDefinitionMarshaller() {
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.cfs.util.io.Marshaller#marshal(java.lang.Object)
	 */
	public String marshal(DeploymentDefinition deploymentDefinition) throws MarshallerException {
		try {
		    // The result has the form
		    // {"workload":{"properties":[{"value":..,"name":..},...],"target":..,"virtualAppliance":..}}.
		    JSONObject jsonWorkload = new JSONObject();
			for (DeploymentProperty deploymentProperty : deploymentDefinition.getDeploymentProperties()) {
			    if (!deploymentProperty.isNeededInCloud()) {
			        //property is not present in the cloud, so skip it
			        continue;
			    }
			    //a deployment property can have multiple values, so for each value we need to create a unique json object
			    List<String> values = deploymentProperty.getValues();
			    // Each non-empty value becomes its own entry under the same name. For example,
			    // values "a" and "b" yield two entries, both named after the property.
			    for (String value : values) {
			        JSONObject property = new JSONObject();
			
    			    //don't send an empty value to the cloud
    			    if (value == null || value.equals("")) {
    			        continue;
                    }
    			    
    				property.put("value", value);
    				property.put("name", deploymentProperty.getName());
    				jsonWorkload.append("properties", property);
			    }
			}
			jsonWorkload.putOpt("target", deploymentDefinition.getTarget().getId());
			
			jsonWorkload.putOnce("virtualAppliance", deploymentDefinition.getImage().getCloudId());

			JSONObject json = new JSONObject();
			json.put("workload", jsonWorkload);

			return json.toString();

		} catch (JSONException e) {
			// Any JSON failure is rethrown as a MarshallerException with a localized message.
			throw new MarshallerException(e, Messages.getInstance(),
					"error.marshalling.vmcontrol.customization.property", new Object[] { BrandingInfo.getInstance().getVMControlName() });
		}
	}
}

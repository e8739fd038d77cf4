package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.List;

/**
 * Marshalls deployment properties to cloudSpecific properties
 * representation to be able to create a workload in VMC
 */
public class DeploymentMarshaller implements Marshaller<Deployment> {

	/**
	 * converts the Deployment properties to the properties representation required for a Workload
	 */
	public String marshal(Deployment deployment) throws MarshallerException {
		// Only definition properties flagged as needed in the cloud are sent. Name, image id,
		// target id and the suspend flag go into the same workload object.
		DeploymentDefinition deploymentDefinition = deployment.getDeploymentDefinition();
		try {
			JSONObject jsonWorkload = new JSONObject();
			JSONObject json;
			for (DeploymentProperty deploymentProperty : deploymentDefinition.getDeploymentProperties()) {
				if (!deploymentProperty.isNeededInCloud()) {
					continue;
				}
				List<String> values = deploymentProperty.getValues();
			
				for (String value : values) {
					// A property with two non-empty values yields two entries with the same name,
					// e.g. {"name":"p","value":"a"} and {"name":"p","value":"b"}.
					json = new JSONObject(); //each customization property must be in its own object
					// Null and empty values add no entry. If none remain, the "properties" key is
					// never created.
					if (value != null && !value.equals("")) {
						json.put("value", value);
						json.put("name", deploymentProperty.getName());
						jsonWorkload.append("properties", json);
					}
				}
			}
	
			jsonWorkload.putOnce("name", deployment.getName());
			jsonWorkload.putOnce("virtualAppliance", deploymentDefinition.getImage().getCloudId());
			jsonWorkload.putOpt("target", deploymentDefinition.getTarget().getId());
			jsonWorkload.put("suspendCapable", deployment.isSuspendCapable());
			
			// The result has the shape {"workload":{...}}.
			json = new JSONObject();//create the highest level of properties JSONObject - workload, and assign jsonWorkload to it
			json.put("workload", jsonWorkload);
			
			return json.toString();
		} catch (JSONException e) {
			// Any JSON failure becomes a MarshallerException whose message names the VMControl
			// product.
			throw new MarshallerException(e, Messages.getInstance(), "error.marshalling.vmcontrol.customization.property", new Object[] {BrandingInfo.getInstance().getVMControlName()});
		}
	}
}

/*
 * Serializes one deployment resource into a JSON string with its identity, localized state, owner,
 * cloud placement and links to its sub-resources. Link fields are built by appending fixed
 * suffixes to the resource uri. Several optional fields are written only when their source value
 * is present, and any exception is wrapped as a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DeploymentResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.DateUtils;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Date;
import java.util.Locale;

public class DeploymentResourceMarshaller implements Marshaller<DeploymentResource> {

	@Override
	public String marshal(DeploymentResource deploymentResource) throws MarshallerException {
		Deployment deployment = deploymentResource.getBaseObject();
		Locale userLocale = deploymentResource.getLocale();
		try {
			JSONObject jsonDeployment = new JSONObject();
			jsonDeployment.put("uri", deploymentResource.getUri());
			jsonDeployment.put("id", deployment.getId());
			jsonDeployment.put("name", deployment.getName());
			jsonDeployment.put("description",deployment.getDescription());
			
			// The state is rendered through MarshallingUtils using the requesting user's locale.
			JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(deployment.getState(), userLocale);
			jsonDeployment.put("state", jsonState);
			
			Long executionDate = deployment.getExecutionDate();
			// executionDate and, further down, originalCloudId are left out rather than written as
			// null when missing.
			if (executionDate != null) {
				jsonDeployment.put("executionDate", executionDate);
			}
			
			JSONObject creator = new JSONObject();
			
			User user = deployment.getCreator();
			creator.put("username", user.getUsername());
			creator.put("name", user.getName());
			
			jsonDeployment.put("owner", creator);
			
			DeploymentDefinition deploymentDefinition = deployment.getDeploymentDefinition();
			
			// For a resource uri ending in /deployments/12 this gives
			// /deployments/12/customization, and the log, virtualServers, timestamps and target
			// links below follow the same pattern.
			jsonDeployment.put("customizationUri", deploymentResource.getUri() + "/customization");
			// the deployment definition can be null
			if(deploymentDefinition != null){	
				jsonDeployment.put("instances", deploymentDefinition.getInstances());
			}
			// project
			Project project = deployment.getProject();
			if (project != null) {
				jsonDeployment.put("projectUri", deploymentResource.getBaseUri() + "/cloud/api" +
						"/projects" + "/" + project.getId());
			}
			
			jsonDeployment.put("cloudId", deployment.getCloudId());
			jsonDeployment.put("cloudName", deployment.getCloudName());
			jsonDeployment.put("logsUri", deploymentResource.getUri() + "/log");
			jsonDeployment.put("virtualServersUri", deploymentResource.getUri() + "/virtualServers");
			jsonDeployment.put("timestampsUri", deploymentResource.getUri() + "/timestamps");
			jsonDeployment.put("targetUri", deploymentResource.getUri() + "/target");			
			jsonDeployment.put("hypervisor", deployment.getHypervisor());
			jsonDeployment.put("architecture", deployment.getArchitecture());
			jsonDeployment.put("isHidden", deployment.isHidden());
			jsonDeployment.put("cloudGroupId", deployment.getCloudInfo().getId());
			jsonDeployment.put("cloudGroupName", deployment.getCloudInfo().getCloudGroupName());
			if(deployment.getOriginalCloudId() != null){
				jsonDeployment.put("originalCloudId", deployment.getOriginalCloudId());
			}			    
			Date expirationDate = deployment.getExpiredAfter();
			if(expirationDate != null) {
				// The value is computed against the current clock at marshal time, so the same
				// deployment yields a different expirationDays value on later calls.
				jsonDeployment.put("expirationDays", DateUtils.daysBetween(expirationDate, new Date(System.currentTimeMillis())));
			}
			return jsonDeployment.toString();
		}catch(Exception e) {
			// Any exception raised while building, runtime ones included, is rethrown with its
			// message under the marshalling.error key.
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
	}

}

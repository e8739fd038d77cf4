/*
 * Serializes a page of deployments into a JSON string with a "total" count and a "workloads" array
 * holding one object per deployment. For each deployment it copies identity, cloud and placement
 * fields from the base object and localizes the state through MarshallingUtils. The creator is
 * nested as an "owner" object, and the execution date, instance count and project link are added
 * only when their sources are present. Any exception raised while building is wrapped in a
 * MarshallerException keyed "marshalling.error" that carries the original message.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DeploymentResource;
import com.ibm.cfs.api.resources.DeploymentsResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

public class DeploymentsResourceMarshaller implements Marshaller<DeploymentsResource> {

    @Override
    public String marshal(DeploymentsResource deployments) throws MarshallerException {
        // The collection's single locale is used to localize the state of every deployment in the
        // loop.
        Locale userLocale = deployments.getLocale();
        try {
            JSONObject jsonDeployments = new JSONObject();
            // The total is written as a string, so a total of 3 appears as "3" rather than the
            // number 3.
            jsonDeployments.put("total", deployments.getTotal() + "");

            // Seeding the key with an empty array keeps an empty "workloads" array in the output
            // when the collection has no resources; each loop pass appends to it.
            jsonDeployments.put("workloads", new JSONArray());

            for (DeploymentResource deployment : deployments.getResources()) {
                JSONObject jsonDeployment = new JSONObject();
                jsonDeployment.put("uri", deployment.getUri());
                jsonDeployment.put("id", deployment.getBaseObject().getId());
                jsonDeployment.put("name", deployment.getBaseObject().getName());
                JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(deployment.getBaseObject().getState(), userLocale);
                jsonDeployment.put("state", jsonState);
                jsonDeployment.put("cloudId", deployment.getBaseObject().getCloudId());
                jsonDeployment.put("cloudName", deployment.getBaseObject().getCloudName());
                jsonDeployment.put("description", deployment.getBaseObject().getDescription());
                jsonDeployment.put("hypervisor", deployment.getBaseObject().getHypervisor());
                jsonDeployment.put("architecture", deployment.getBaseObject().getArchitecture());
                jsonDeployment.put("isHidden", deployment.getBaseObject().isHidden());
                jsonDeployment.put("cloudGroupId", deployment.getBaseObject().getCloudInfo().getId());
                jsonDeployment.put("cloudGroupName", deployment.getBaseObject().getCloudInfo().getCloudGroupName());
                Long executionDate = deployment.getBaseObject().getExecutionDate();
                // When no execution date is set, the key is left out entirely rather than written
                // as null.
                if (executionDate != null) {
                	jsonDeployment.put("executionDate", executionDate);
                }
                JSONObject creator = new JSONObject();
                // The creator is dereferenced without a null check, so a deployment without one
                // raises an exception that the catch below turns into a MarshallerException.
                User user = deployment.getBaseObject().getCreator();
                creator.put("username", user.getUsername());
                creator.put("name", user.getName());
                jsonDeployment.put("owner", creator);
                if (deployment.getBaseObject().getDeploymentDefinition() != null) {
                    jsonDeployment.put("instances", deployment.getBaseObject().getDeploymentDefinition().getInstances());
                }
                Project project = deployment.getBaseObject().getProject();
                if (project != null) {
                    // The link is built from the request's base URI and the project id, e.g. base
                    // B and project id 42 give B + "/cloud/api/projects/42".
                    jsonDeployment.put("projectUri", deployment.getBaseUri() + "/cloud/api" + "/projects" + "/" + project.getId());
                    jsonDeployment.put("projectName", project.getDisplayName());
                }
                jsonDeployments.append("workloads", jsonDeployment);
            }
            return jsonDeployments.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}

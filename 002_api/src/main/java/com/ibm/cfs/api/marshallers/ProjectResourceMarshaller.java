/*
 * Serializes one ProjectResource into a flat JSON object: its identity and description, its policy
 * and visibility flags, an optional owner and cloud id, and three sub-resource links built from
 * the project uri. Any exception is rethrown as a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ProjectResource;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class ProjectResourceMarshaller implements Marshaller<ProjectResource> {

    /**
     * Marshall the given resource into a JSON String representation
     * 
     * @param project
     *            The ProjectResource representation gets from services layers
     * @return The JSON string representation of the project
     * @throws MarshallerException
     */
    public String marshal(ProjectResource project) throws MarshallerException {
        try {
            JSONObject jsonProject = new JSONObject();

            jsonProject.put("uri", project.getUri());
            jsonProject.put("id", project.getBaseObject().getId());
            jsonProject.put("name", project.getBaseObject().getName());
            jsonProject.put("description", project.getBaseObject().getDescription());
            jsonProject.put("useCloudApprovalPolicy", project.getBaseObject().isUseCloudApprovalPolicy());
            jsonProject.put("isDefault", project.getBaseObject().isPublicProject());
            jsonProject.put("isPublic", project.getBaseObject().isPublicProject());
            jsonProject.put("isStaging", project.getBaseObject().isStagingProject());
            jsonProject.put("useCloudExpirationPolicy", project.getBaseObject().isUseCloudExpirationPolicy());

            // Only the owner's username is written. The "owner" key is left out when the project
            // has no owner, and "cloudId" is handled the same way.
            if (project.getBaseObject().getOwner() != null) {
                jsonProject.put("owner", project.getBaseObject().getOwner().getUsername());
            }
            if (project.getBaseObject().getCloudId() != null) {
                jsonProject.put("cloudId", project.getBaseObject().getCloudId());
            }
            // The links are formed by appending fixed path segments. For example, uri
            // "/projects/4" gives "/projects/4/users", "/projects/4/appliances" and
            // "/projects/4/workloads".
            jsonProject.put("usersUri", project.getUri() + "/users");
            jsonProject.put("appliancesUri", project.getUri() + "/appliances");
            jsonProject.put("workloadsUri", project.getUri() + "/workloads");

            return jsonProject.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}

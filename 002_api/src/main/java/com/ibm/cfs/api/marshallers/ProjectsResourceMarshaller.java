/*
 * Serializes a ProjectsResource into an object with an "identifier" entry and a "projects" array
 * holding one object per project. Entries are built inline with the same scalar fields and
 * optional owner and cloud id as ProjectResourceMarshaller, but without the users, appliances and
 * workloads links. Any exception is rethrown as a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ProjectResource;
import com.ibm.cfs.api.resources.ProjectsResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class ProjectsResourceMarshaller implements Marshaller<ProjectsResource> {

    /**
     * Marshall the given resource into a JSON String representation
     * 
     * @param projects
     *            The ProjectsResource representation gets from services layers
     * @return The JSON string representation of the projects
     * @throws MarshallerException
     */
    public String marshal(ProjectsResource projects) throws MarshallerException {
        try {

            JSONObject jsonProjects = new JSONObject();
            // Names "id" as the field in each array entry that identifies it.
            jsonProjects.put("identifier", "id");
            // The array is created before the loop, so an empty collection still gives
            // "projects":[].
            jsonProjects.put("projects", new JSONArray());

            for (ProjectResource project : projects.getResources()) {
                JSONObject jsonProject = new JSONObject();

                // Unlike the payment authorizer list, each entry's uri is taken from that
                // project's own getUri.
                jsonProject.put("uri", project.getUri());
                jsonProject.put("id", project.getBaseObject().getId());
                jsonProject.put("name", project.getBaseObject().getName());
                // Owner is written as the username only and, like cloudId, its key is left out
                // when the value is null.
                if (project.getBaseObject().getOwner() != null) {
                    jsonProject.put("owner", project.getBaseObject().getOwner().getUsername());
                }
                if (project.getBaseObject().getCloudId() != null) {
                    jsonProject.put("cloudId", project.getBaseObject().getCloudId());
                }
                jsonProject.put("description", project.getBaseObject().getDescription());
                jsonProject.put("isDefault", project.getBaseObject().isPublicProject());
                jsonProject.put("isPublic", project.getBaseObject().isPublicProject());
                jsonProject.put("isStaging", project.getBaseObject().isStagingProject());
                jsonProject.put("useCloudExpirationPolicy", project.getBaseObject().isUseCloudExpirationPolicy());
                jsonProject.put("useCloudApprovalPolicy", project.getBaseObject().isUseCloudApprovalPolicy());

                jsonProjects.append("projects", jsonProject);
            }
            
            return jsonProjects.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}

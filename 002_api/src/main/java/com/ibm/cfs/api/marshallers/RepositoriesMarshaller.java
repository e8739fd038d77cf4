package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.RepositoriesResource;
import com.ibm.cfs.api.resources.RepositoryResource;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class RepositoriesMarshaller implements Marshaller<RepositoriesResource> {

    /**
     * Marshall the given repositories resource into a JSON String representation
     * 
     * @param reposResource
     *            The repositories resource gotten from services layer
     * @return The JSON string representation of the repositories
     * @throws MarshallerException
     */
    public String marshal(RepositoriesResource reposResource) throws MarshallerException {
        JSONObject jsonRepositories = new JSONObject();

        try {
            jsonRepositories.put("identifier", "cloudId");
            jsonRepositories.put("total", reposResource.getTotal() + "");
            for (RepositoryResource repos : reposResource.getResources()) {
                JSONObject jsonRepository = new JSONObject();
                jsonRepository.put("name", repos.getBaseObject().getName());
                jsonRepository.put("cloudId", repos.getBaseObject().getCloudId());
                jsonRepositories.append("repositories", jsonRepository);
            }
            return jsonRepositories.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}

/*
 * Builds the JSON body for creating a role: the stored role name, unchecked, is nested as {"role":
 * {"name": ...}} and serialized into a Request.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

public class CreateRoleRequestFactory extends JSONRequestFactory {
    private static final String CLASS_NAME = CreateRoleRequestFactory.class.getName();

    private String roleName;

    public CreateRoleRequestFactory(String roleName) {
        this.roleName = roleName;
    }

    @Override
    public Request createJSONRequest() throws OpenStackClientException {
        JSONObject jsonRequest = new JSONObject();
        try {
            JSONObject roleJSON = new JSONObject();
            // Any exception while building is passed to processJSONRequestException. If that
            // handler returns, the Request carries whatever jsonRequest holds, which is {} when
            // the put of the name failed.
            roleJSON.put("name", roleName);
            jsonRequest.put("role", roleJSON);
        } catch (Exception e) {
            processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
        }
        return new Request(jsonRequest.toString());
    }

}

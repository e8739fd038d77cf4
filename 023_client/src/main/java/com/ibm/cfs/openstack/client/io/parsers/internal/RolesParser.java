package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Role;
import com.ibm.cfs.openstack.client.resources.Roles;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A <i>factory</i> which creates an instance of {@link Roles}.
 */
public class RolesParser extends OpenStackAbstractParser<Roles> {

    /**
     * Constructor.
     * @param response HTTP Response
     */
    public RolesParser(Response response) {
        super(response);
    }

    /**
     * Requires a "roles" array; a missing one throws JSONException, which parse() reports as
     * OpenStackClientException. An empty array gives an empty Roles list.
     */
    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        /*
         * <pre>
         * {"roles": [
         *      {"name": "compute:admin", "id": "443d55d5450947f0aac977c8edc6c13d"}, 
         *      {"name": "volume:admin", "id": "5ec522a0cb674ed7bcc989ec6c0992a7"}, 
         *      {"name": "_member_", "id": "9fe2ff9ee5384b1894a90878d3e92bab"}, 
         *      {"name": "Member", "id": "f6bac91f2f134d3ce6b22eab304ac8e5"}, 
         *      {"name": "compute:nova", "id": "081b8c21ef994f1c91855a1de6f55b3f"}]
         *  }
         *  </pre>
 */

        JSONArray rolesJSON = json.getJSONArray("roles");
        List<Role> roles = new ArrayList<Role>();
        
        for (int i = 0; i < rolesJSON.length(); i++) {

            JSONObject roleJSON = rolesJSON.getJSONObject(i);

            // The child parser has no response, so the list's response is attached. Roles keep
            // server order, and duplicate names are kept.
            Role role = new RoleParser(roleJSON).parse();
            role.setResponse(response);
			roles.add(role);
        }
        resource.setRoles(roles);
    }

	@Override
	protected Roles newResource() {
		return new Roles();
	}
}

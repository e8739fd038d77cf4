/*
 * Builds a SecurityGroups collection from an OpenStack security group list: the inherited parse()
 * loads the body, and parseResource reads the "security_groups" array, handing each object to a
 * SecurityGroupParser.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.SecurityGroup;
import com.ibm.cfs.openstack.client.resources.SecurityGroups;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A <i>factory</i> for creating a {@link SecurityGroups}.
 */
public class SecurityGroupsParser extends OpenStackAbstractParser<SecurityGroups> {

    /**
     * Constructor.
     * @param response an HTTP {@link Response}
     */
    public SecurityGroupsParser(Response response) {
        super(response);
    }

    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {

        // Relies on json having been set by parse() from a successful response with a body; a
        // missing array key raises JSONException.
        JSONArray securityGroupsJSON = json.getJSONArray("security_groups");
        List<SecurityGroup> securityGroups = new ArrayList<SecurityGroup>();
        
        for (int i = 0; i < securityGroupsJSON.length(); i++) {

            JSONObject securityGroupJSON = securityGroupsJSON.getJSONObject(i);

            SecurityGroup securityGroup = new SecurityGroupParser(securityGroupJSON).parse();
            // Copies the list's HTTP response onto each group, since element parsers are built
            // without one.
            securityGroup.setResponse(response);
            
            securityGroups.add(securityGroup);
        }
        resource.setSecurityGroups(securityGroups);
    }

	@Override
	protected SecurityGroups newResource() {
		return new SecurityGroups();
	}

}

package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.openstack.client.resources.Users;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Users list from the "users" key of a Keystone response (V2 and V3 use the same key).
 * A body without the key gives an empty list.
 */
public class UsersParser extends OpenStackAbstractParser<Users> {

    public UsersParser(Response response) {
        super(response);
    }

    @Override
    protected void parseResource() throws OpenStackClientException, JSONException {
        List<User> users = new ArrayList<User>();
        JSONArray usersJSON = json == null ? null : json.optJSONArray("users");
        if (usersJSON != null) {
            for (int i = 0; i < usersJSON.length(); i++) {
                JSONObject userJSON = usersJSON.getJSONObject(i);
                User user = new UserParser(userJSON).parse();
                // Every user shares the response of the whole list.
                user.setResponse(response);
                users.add(user);
            }
        }
        resource.setUsers(users);
    }

    @Override
    protected Users newResource() {
        return new Users();
    }
}

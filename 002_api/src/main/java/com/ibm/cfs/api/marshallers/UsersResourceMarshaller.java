/*
 * Serializes a list of users into a JSON object whose "users" array holds one entry per user. Each
 * entry has the same account fields UserResourceMarshaller writes, but no locale or timezone
 * objects. Each role is localized with the locale of its own UserResource. Any exception while
 * building is wrapped in a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.UserResource;
import com.ibm.cfs.api.resources.UsersResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class UsersResourceMarshaller implements Marshaller<UsersResource> {

	@Override
	public String marshal(UsersResource users) throws MarshallerException {
		try {
			JSONObject jsonUsers = new JSONObject();
			// The empty array is put first so that a list with no users still yields "users": [].
			jsonUsers.put("users", new JSONArray());
			for(UserResource user : users.getResources()) {
				JSONObject jsonUser = new JSONObject();
				jsonUser.put("uri", user.getUri());
				jsonUser.put("username", user.getBaseObject().getUsername());
				jsonUser.put("isAdmin", user.getBaseObject().isAdmin());
				jsonUser.put("isApprover", user.getBaseObject().isApprover());
				jsonUser.put("name", user.getBaseObject().getName());
				jsonUser.put("email", user.getBaseObject().getEmail());
				jsonUser.put("emailNotifications", user.getBaseObject().useEmailNotifications());
				jsonUser.put("isLocked", user.getBaseObject().isLocked());
				jsonUser.put("lockDate", user.getBaseObject().getLockDate());
				// cloudId and role are omitted, not written as null, when unset.
				if(user.getBaseObject().getCloudId() != null) {
					jsonUser.put("cloudId", user.getBaseObject().getCloudId());
				}
				if(user.getBaseObject().getRole() != null){
					JSONObject jsonRole = MarshallingUtils.getJsonForLocalizable(user.getBaseObject().getRole(), user.getLocale());
					jsonUser.put("role", jsonRole);
				}
				jsonUsers.append("users", jsonUser);
			}
			return jsonUsers.toString();
		} catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
	}
}

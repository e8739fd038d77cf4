/*
 * Serializes one user account into JSON. It writes account flags, contact details and lock state,
 * an optional cloudId and localized role, and nested locale and timezone objects. Role labels are
 * rendered in the resource's locale, while the "locale" object reports the locale held on the user
 * object.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.UserResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class UserResourceMarshaller implements Marshaller<UserResource> {

	@Override
	public String marshal(UserResource user) throws MarshallerException {
		try {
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
			// cloudId and role are left out entirely when null rather than written as null.
			if(user.getBaseObject().getCloudId() != null) {
				jsonUser.put("cloudId", user.getBaseObject().getCloudId());
			}
			if(user.getBaseObject().getRole() != null){
				JSONObject jsonRole = MarshallingUtils.getJsonForLocalizable(user.getBaseObject().getRole(), user.getLocale());
				jsonUser.put("role", jsonRole);
			}
			
			JSONObject jsonUserLocale = new JSONObject();
			// The locale id is language-country when a country is set, otherwise the language
			// alone, e.g. en_US gives "en-US" and a language-only French locale gives "fr".
			if (user.getBaseObject().getLocale() != null) {
				if ((user.getBaseObject().getLocale().getCountry() != null) &&
					(user.getBaseObject().getLocale().getLanguage() != null) &&
					(!user.getBaseObject().getLocale().getCountry().isEmpty())) {
					jsonUserLocale.put("id",
							user.getBaseObject().getLocale().getLanguage() + "-" + user.getBaseObject().getLocale().getCountry());
				} else {
					jsonUserLocale.put("id", user.getBaseObject().getLocale().getLanguage());
				}
				// Locale.getDisplayName() with no argument renders the label in the JVM default
				// locale, not the user's.
				jsonUserLocale.put("label", user.getBaseObject().getLocale().getDisplayName());
			}

			JSONObject jsonUserTimeZone = new JSONObject();
			if (user.getBaseObject().getTimeZone() != null) {
				jsonUserTimeZone.put("id", user.getBaseObject().getTimeZone().getID());
				// TimeZone.getDisplayName() with no argument also uses the JVM default locale.
				jsonUserTimeZone.put("label", user.getBaseObject().getTimeZone().getDisplayName());
			}
			
			// locale and timezone are always written, as empty objects when the user has none set.
			jsonUser.put("locale", jsonUserLocale);
			jsonUser.put("timezone", jsonUserTimeZone);
			
			return jsonUser.toString();
		} catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
	}
}

/*
 * Converts a JSON user description into a User wrapped in a UserResource. Most fields are
 * optional, and absent keys leave the User untouched. Locale and timezone are the exceptions: they
 * are set to null when their object is missing, and left unchanged when the object has no id. Any
 * JSONException or IllegalArgumentException raised while reading fields is reported as a
 * ParserException under the error.parsing.json.malformed key.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.UserResource;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

import java.util.Locale;
import java.util.TimeZone;

public class UserResourceParser implements Parser<UserResource> {

	@Override
	public UserResource parse(String jsonString) throws ParserException {
		JSONObject jsonUser = null;
		try {
			jsonUser = new JSONObject(jsonString);
		}
		catch ( JSONException e ) {
			throw new ParserException(e,Messages.getInstance(),"error.parsing.json.request",jsonString);
		}
		
		User user = new User();
		try {
			user.setUsername(jsonUser.optString("username", null));
			// isDomainAdmin is accepted when isAdmin is absent
			String isAdmin = jsonUser.optString("isAdmin", null);
			String isDomainAdmin = jsonUser.optString("isDomainAdmin", null);
			// isAdmin wins when both keys exist. Its value is read with getBoolean, so if
			// getBoolean throws, the JSONException fails the parse.
			if (isAdmin != null) {
				user.setAdmin(jsonUser.getBoolean("isAdmin"));
			} else if (isDomainAdmin != null) {
				user.setAdmin(jsonUser.getBoolean("isDomainAdmin"));
			}
			
			String isApprover = jsonUser.optString("isApprover",null);
			if (isApprover != null) {
				// Boolean.parseBoolean never throws: "TRUE" gives true, and any other text, such
				// as "yes", gives false.
				user.setIsApprover(Boolean.parseBoolean(isApprover));
			}
			String isLocked = jsonUser.optString("isLocked",null);
			if(isLocked != null) {
				user.setLocked(Boolean.parseBoolean(isLocked));
			}

			String pass = jsonUser.optString("password", null);
			if(pass != null) {
				user.setPlainTextPassword(pass);
			}
	
			user.setName(jsonUser.optString("name", null));
			user.setEmail(jsonUser.optString("email", null));
	
			String emailNotification = jsonUser.optString("emailNotifications", null);
			if (emailNotification != null) {
				user.setEmailNotifications(jsonUser.getBoolean("emailNotifications"));
			}
	
			String role = jsonUser.optString("role");
			if(!role.equals("")){
				// Role.valueOf needs the exact constant name. An unknown name throws
				// IllegalArgumentException, which is caught below.
				user.setRole(Role.valueOf(role));
			}
	
			String oldPassword = jsonUser.optString("oldPassword", null);
			if(oldPassword != null){
				user.setOldPassword(oldPassword);
			}
	
			JSONObject jsonLocale = jsonUser.optJSONObject("locale");
			if(jsonLocale != null) {
				String id = jsonLocale.optString("id", null);
				if(id != null) {
					// The id is split at its first dash, but only when the dash is not the first
					// character. "pt-BR" gives language pt and country BR, while "fr" becomes a
					// language-only locale.
					if( id.indexOf("-") > 0 ) {
						String language = id.substring(0, id.indexOf("-"));
						String country = id.substring(id.indexOf("-")+1, id.length());
						user.setLocale(new Locale(language,country));
					}
					else {
						user.setLocale(new Locale(id));
					}
				}
			}
			else {
				user.setLocale(null);
			}
			
			JSONObject timezone = jsonUser.optJSONObject("timezone");
			if(timezone != null){
				String id = timezone.optString("id", null);
				if(id != null){
					// TimeZone.getTimeZone does not fail on an unknown id; it falls back to GMT.
					user.setTimeZone(TimeZone.getTimeZone(id));

				}
		} else {
			user.setTimeZone(null);
		}

		} catch( JSONException e ) {
			throw new ParserException(e,Messages.getInstance(),"error.parsing.json.malformed",jsonUser);
		} catch( IllegalArgumentException e ) {
			throw new ParserException(e,Messages.getInstance(),"error.parsing.json.malformed",jsonUser);
		}


		
		return new UserResource(user);
	}
	

	

}

/*
 * Builds the login request by passing the generic request builder the template name
 * accessRequest.json and replacements that put the given user and password in place of the USER
 * and PASSWORD placeholders.
 */
package com.ibm.cfs.director.v62x.base.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.Replacement;

/**
 * Class to generate the JSON for the Access/Login request
 *
 */
public class AccessRequestJSON extends GenericRequestJSON {

	protected static final String REQUEST_FILE = "accessRequest.json";
	
	protected static final String USER_SUB = "USER";
	protected static final String PASSWORD_SUB = "PASSWORD";
	
	public AccessRequestJSON(String user, String password) {
		super(REQUEST_FILE, AccessRequestJSON.class, new Replacement(USER_SUB, user), new Replacement(PASSWORD_SUB, password));
	}
}

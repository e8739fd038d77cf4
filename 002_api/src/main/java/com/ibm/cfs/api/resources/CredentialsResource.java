/*
 * Wraps Credentials, using the decimal string of the credentials' hashCode as the resource id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Credentials;

public class CredentialsResource extends Resource<Credentials> {

	public CredentialsResource(Credentials creds) {
		super(creds);
	}

	@Override
	public String getId() {
		return ""+baseObject.hashCode();
	}
}

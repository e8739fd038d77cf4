/*
 * Maps a user to an identity-service user, copying name, email and cloud ID, choosing the password
 * to send, enabling the account and setting the domain ID.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.User;

public class UserToKeystoneUserConverter implements Converter<User, com.ibm.cfs.openstack.client.resources.User>
{
	@Override
	public com.ibm.cfs.openstack.client.resources.User convert(User sceUser)
    {
    	if ( sceUser == null )
    	{
    		return null;
    	}
    	
		com.ibm.cfs.openstack.client.resources.User user = new com.ibm.cfs.openstack.client.resources.User();
		user.setName(sceUser.getUsername());
		user.setEmail(sceUser.getEmail());
		user.setId(sceUser.getCloudId());
		
		// With a plain-text password present, the placeholder is sent if it equals the stored
		// password; otherwise the plain text is sent.
		if ( sceUser.getPlainTextPassword() != null )
		{
			//New or updated user
			String encyptedPass = new String(sceUser.getPassword());
			String plainTextPass = new String(sceUser.getPlainTextPassword());

			if ( encyptedPass.equals(plainTextPass))
			{
				user.setPassword("<default-password>");
			}
			else
			{
				user.setPassword(sceUser.getPlainTextPassword());
			}				
		}
		else
		{
			// With neither password set, the placeholder is sent; with only a stored password, no
			// password is set.
			if ( sceUser.getPlainTextPassword() == null &&  sceUser.getPassword() == null )
			{
				//No password at all: use the default one
				user.setPassword("<default-password>");
			}		
		}
		// Every converted user is enabled.
		user.setEnabled(true);
		Domain domain = sceUser.getDomain();
		if ( domain != null )
		{
			user.setDomainId(domain.getCloudID());
		}
		return user;
    }	
}

/*
 * Base for the request factories: each subclass turns its stored fields into a JSON body in
 * createJSONRequest and sends any build exception to processJSONRequestException. That method
 * turns the exception into a localized OpenStackClientException, logs it and throws it.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.Log;
import com.ibm.cfs.openstack.client.impl.internal.Messages;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.logging.Logger;

public abstract class JSONRequestFactory
{
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final Logger logger = Log.getInstance();

	public abstract Request createJSONRequest()
		throws OpenStackClientException;
	
	/**
	 * Never returns normally, so a caller's code after its catch block runs only on success; the
	 * original exception is carried only as its localized message text.
	 */
	protected void processJSONRequestException( String className, String methodName, Exception e )
		throws OpenStackClientException
	{
		// Wrap our error message
		OpenStackClientException oe = new OpenStackClientException(MESSAGES,
				"exception.json.request.error",
				BrandingInfo.getInstance().getOpenStackName(),
				e.getLocalizedMessage());
		logger.throwing(className, methodName, oe);
        throw oe;
	}
}

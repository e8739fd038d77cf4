/*
 * Turns an approved request into a PUT call to an OpenStack endpoint, reported as a volume update
 * action. approve reads the cloud id, endpoint id, resource URI, authority, scheme and request
 * body from the request parameters. It builds the call with buildPutRequest and passes it to the
 * OpenStack services created for the request's context. Withdraw, reject and reopen do nothing.
 */
package com.ibm.cfs.services.cloud.requests.internal;

import com.ibm.cfs.app.services.OpenStackServices;
import com.ibm.cfs.app.services.OpenStackServicesFactory;
import com.ibm.cfs.app.services.exceptions.OpenStackException;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.events.OpenstackEvent;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.services.cloud.factories.impl.internal.OpenStackServicesFactoryImpl;
import com.ibm.cfs.util.api.OpenStackAPIRequest;

public class OpenStackPutRequestHandler extends AbstractRequestHandler {
	private OpenStackServicesFactory factory = new OpenStackServicesFactoryImpl();
	
	/**
	 * Names under which approve looks up each value in the request parameters.
	 */
	public static final String CLOUD_ID = "cloudId";
	public static final String ENDPOINT_ID = "endpointId";
	public static final String RES_URI = "resourceUri";
	public static final String AUTHORITY = "authority";
	public static final String SCHEME = "scheme";
	public static final String REQUEST_BODY = "requestBody";
	
	public SystemAction getSystemAction() {
		return OpenstackEvent.Action.VOLUME_UPDATE;
	}

	public void approve(final Request request) throws OpenStackException {
		final OpenStackServices openStackService = factory.newOpenStackServices(request.getRequestContext());
		
		final RequestParameters parameters = request.getRequestParameters();
		final String cloudId = parameters.getValue(CLOUD_ID);
		final String endpointId = parameters.getValue(ENDPOINT_ID);
		final String resourceURI = parameters.getValue(RES_URI);
		final String authority = parameters.getValue(AUTHORITY);
		final String scheme = parameters.getValue(SCHEME);
		final String requestBody = parameters.getValue(REQUEST_BODY);
		
		// Uses the same parameter set as the post handler, and only the final build step differs.
		// The body is forwarded as read, with no null check in this method.
		final OpenStackAPIRequest openStackAPIRequest = 
				OpenStackAPIRequest.getBuilder().cloudId(cloudId).endpointId(endpointId).resourceURI(resourceURI)
				.authority(authority).scheme(scheme).requestBody(requestBody).buildPutRequest();
		
		openStackService.performOpenStackPut(openStackAPIRequest);
	}

	public void withdraw(final Request request) {
	}

	public void reject(final Request request) {
	}

	public void reopen(final Request request) {
		// Nothing to do
	}

}

/*
 * Turns an approved request into a DELETE call against an OpenStack endpoint. approve reads the
 * cloud id, endpoint id, resource URI, authority and scheme from the request parameters. It builds
 * an OpenStackAPIRequest of type DELETE from them and hands it to the OpenStack services created
 * for the request's context. Withdraw, reject and reopen do nothing, so only approval has an
 * effect.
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

public class OpenStackDeleteRequestHandler extends AbstractRequestHandler {
	private OpenStackServicesFactory factory = new OpenStackServicesFactoryImpl();
	
	/**
	 * Parameter names looked up in the request. They must match the names under which the
	 * request's parameters were stored.
	 */
	public static final String CLOUD_ID = "cloudId";
	public static final String ENDPOINT_ID = "endpointId";
	public static final String RES_URI = "resourceUri";
	public static final String AUTHORITY = "authority";
	public static final String SCHEME = "scheme";
	public static final String REQUEST_BODY = "requestBody";
	
	public SystemAction getSystemAction() {
		return OpenstackEvent.Action.VOLUME_DELETE;
	}

	public void approve(final Request request) throws OpenStackException {
		final OpenStackServices openStackService = factory.newOpenStackServices(request.getRequestContext());
		
		final RequestParameters parameters = request.getRequestParameters();
		final String cloudId = parameters.getValue(CLOUD_ID);
		final String endpointId = parameters.getValue(ENDPOINT_ID);
		final String resourceURI = parameters.getValue(RES_URI);
		final String authority = parameters.getValue(AUTHORITY);
		final String scheme = parameters.getValue(SCHEME);
		
		// Values go into the builder as read, and no parameter is checked for null in this method.
		// Unlike the post and put handlers, no request body is read for a delete.
		final OpenStackAPIRequest openStackAPIRequest = 
				OpenStackAPIRequest.getBuilder().cloudId(cloudId).endpointId(endpointId).resourceURI(resourceURI)
				.authority(authority).scheme(scheme).requestType(OpenStackAPIRequest.RequestType.DELETE).buildRequest();
		openStackService.performOpenStackDelete(openStackAPIRequest);
	}

	public void withdraw(final Request request) {
	}

	public void reject(final Request request) {
	}

	public void reopen(final Request request) {
		// Nothing to do
	}

}

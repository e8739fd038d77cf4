package com.ibm.cfs.director.client.common.resources;

/**
 * A director or VMControl resource: id, URI and the response it was parsed from, as held by the
 * REST client's resource base.
 */
public abstract class RESTResource extends com.ibm.cfs.rest.client.resources.RESTResource
		implements ResponseResource {
}

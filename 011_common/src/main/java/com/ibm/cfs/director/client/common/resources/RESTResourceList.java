/*
 * A list of REST resources that also carries the Response it came from, plus a lookup of its
 * elements by id. The Response is null until setResponse is called.
 */
package com.ibm.cfs.director.client.common.resources;

import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.ListIterator;

public class RESTResourceList<T extends RESTResource>
		extends ArrayList<T>
		implements ResponseResource {

	protected static final long serialVersionUID = 1L;

	protected Response response = null;

	public void setResponse(Response r) {
		response = r;
	}

	/**
	 * Scans in order and returns the first element whose getId equals id, or null if none does; id
	 * must be non-null or equals throws.
	 */
	public T findById(String id) {
		for (ListIterator<T> it = this.listIterator(); it.hasNext();) {
			T resource = it.next();
			if (id.equals(resource.getId()))
				return resource;
		}
		return null;
	}
	
	@Override
	public Response getResponse() {
		return response;
	}
}

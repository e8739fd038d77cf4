/*
 * Maps ResourcesNotFoundException to 404 Not Found by passing it and the injected headers to the
 * shared toResponse, which formats the body in the requested locale and logs the exception.
 */
package com.ibm.cfs.api.mappers;

import com.ibm.cfs.api.exceptions.ResourcesNotFoundException;

import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_HTML})
public class ResourcesNotFoundExceptionMapper extends BaseExceptionMapper<ResourcesNotFoundException> {
	@Context
	private HttpHeaders headers;

	public ResourcesNotFoundExceptionMapper() {
		super(Response.Status.NOT_FOUND);
	}

	@Override
	public Response toResponse(ResourcesNotFoundException exception) {
		return toResponse(exception, headers);
	}
}

package com.ibm.cfs.license;

import com.ibm.cfs.license.webservices.ServiceProxy;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Answers whether the product is entitled by its license key.
 */
@Path("/")
public class LicenseWebService {

	@GET
	@Produces("application/json")
	public Response getLicenseStatus() {
		return Response.ok(new LicenseStatus(ServiceProxy.getLicenseKeyService().isEntitled())).build();
	}
}

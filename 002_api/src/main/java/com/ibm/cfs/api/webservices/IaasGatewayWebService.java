package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.resources.CloudGroupResource;
import com.ibm.cfs.api.resources.CloudTypesResource;
import com.ibm.cfs.api.resources.ExpirationPolicyResource;
import com.ibm.cfs.api.resources.IaasGatewayResource;
import com.ibm.cfs.api.resources.IaasGatewaysResource;
import com.ibm.cfs.api.resources.SecurityCertificateResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.CloudGroupServices;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.StatsDataServices;
import com.ibm.cfs.app.services.exceptions.CloudGroupServicesException;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.DeploymentTargetException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.exceptions.CloudConfigurationException;
import com.ibm.cfs.cloud.exceptions.CloudManagerException;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.core.resources.IaasGateway;

import java.net.URI;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

// TODO - this awkward mixings of Cloud vs. IaasGateway needs to change!
// TODO - change "cloud-group" vs. cloudGroup stuff - should be cloud group without the "-"
// TODO - reorganize/recode so IaasGatways can be automatically discovered?
@Path("/iaasgateways")
// This class represents the top level class for Cloud and Cloud Group functionality
public class IaasGatewayWebService extends WebService {

	@Context
	private Request request;
	private CloudGroupServices cloudGroupServices = cfs.getCloudGroupServices(context);
	private StatsDataServices statsDataService = cfs.getStatsDataServices(context);
	private RequestLifecycleServices requestLifeServices = cfs.getRequestLifecycleService(context);
	private ExpirationPolicyServices expirationPolicyServices = cfs.getExpirationPolicyServices();
	private static final String OPENSTACK_CLOUD = "OpenStack";

	public IaasGatewayWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext) throws ImageLibraryException, DeploymentException, DeploymentTargetException {
		super(uriInfo, headers, securityContext);
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getIaasGateways(
			@QueryParam("types") String showTypesString) {
		Trace.in(context, request, uriInfo);
		boolean showTypes = Boolean.parseBoolean(showTypesString);
		if (showTypes) {
			// Get the available cloud types and return them as resource objects
			Map<String, List<String>> clouds = cfs.getCloudManager()
					.getAvailableCloudTypes();
			CloudTypesResource cloudsResource = new CloudTypesResource(clouds);
			cloudsResource.setUri(getRequestURI());
			cloudsResource.setLocale(locale);
			return Response.ok().entity(cloudsResource).language(locale)
					.build();
		}
		// Get the list of IaasGateways containing the CloudManager defined Iaas Gateway
		IaasGateway iaasGateway = cfs.getCloudManager().getIaasGateway();
		List<IaasGateway> iaasGateways = new ArrayList<IaasGateway>();
		if (iaasGateway != null) {
			iaasGateways.add(iaasGateway);
		}
		IaasGatewaysResource iaasGatewaysResource = new IaasGatewaysResource(iaasGateways);
		iaasGatewaysResource.setUri(getRequestURI());
		iaasGatewaysResource.setLocale(locale);
		Response response = Response.ok().entity(iaasGatewaysResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path("{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getIaasGateway(@PathParam("id") String id) {
		Trace.in(context, request, uriInfo);
		IaasGateway iaasGateway = cfs.getCloudManager().getIaasGateway();
		if ((iaasGateway != null) && iaasGateway.getId().equals(id)) {
			IaasGatewayResource iaasGatewayResource = new IaasGatewayResource(iaasGateway);
			iaasGatewayResource.setUri(getRequestURI());
			iaasGatewayResource.setLocale(locale);
			Response response = Response.ok().entity(iaasGatewayResource).language(locale).build();
			Trace.out(response);
			return response;
		} else {
			throw new ResourceDoesNotExistException(id, locale);
		}
	}

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response addIaasGateway(IaasGatewayResource iaasGatewayResource,
			@QueryParam("test") @DefaultValue("false") String testString,
			@QueryParam("trust") @DefaultValue("true") String trustString) throws CloudGroupServicesException {
		Trace.in(context, request, uriInfo, iaasGatewayResource);
		IaasGateway iaasGateway = (IaasGateway) iaasGatewayResource
				.getBaseObject();
		// Check to see if we are trying to create an IaasGateway that already exists...only one is allowed
		IaasGateway iaasGatewayExisted = cfs.getCloudManager().getIaasGateway();
		if (iaasGatewayExisted != null) {
			throw new BadRequestException(locale, "exception.resource.existed", iaasGatewayExisted.getId()); 
		}
		iaasGateway.setContext(context);
		boolean test = Boolean.valueOf(testString).booleanValue();
		boolean trust = Boolean.valueOf(trustString).booleanValue();
		// Add IaasGateway
		CloudManager cloudManager = cfs.getCloudManager();
		PingResults pingResults;
		try {
			// Set the version if it is not set
			if (iaasGateway.getVersion() == null || iaasGateway.getVersion().isEmpty()) {
				iaasGateway.setVersion("DefaultVersion");
			}
			// Set the timeout if it is not set
			if (iaasGateway.getTimeout() == null) {
				iaasGateway.setTimeout(CloudConfiguration.getDefaultTimeout());
			}
			// First enable SSL trust, the mgr is a singleton so make it stick just during this test
			iaasGateway.setTrusted(true);
			cloudManager.setCloudCertificateTrust(iaasGateway, true, true);
			pingResults = cloudManager.testCloud(iaasGateway);
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(e);
		} catch (CloudManagerException e) {
			throw new BadRequestException(e);
		} finally {
			// Now turn off SSL trust
			cloudManager.setCloudCertificateTrust(iaasGateway, false, true);
		}
		// If we're only testing the connection illustrate and exit
		if (test) {
			IaasGatewayResource iaasGatewayResourceTest = new IaasGatewayResource(iaasGateway);
			iaasGatewayResourceTest.setLocale(locale);
			iaasGatewayResourceTest.setPingResults(pingResults);
			return Response.ok().entity(iaasGatewayResourceTest)
					.language(locale).build();
		}
		// Error check
		CloudConfiguration.CloudState cloudState = pingResults.getCloudState();
		if (cloudState!=CloudConfiguration.CloudState.OK
				&& cloudState!=CloudConfiguration.CloudState.ERROR) {
			throw new CloudManagerException(MESSAGES, "exception.cloud.connection.invalid", new Object[] { pingResults.getCloudStatus(Locale.getDefault()) });
		}
		// If all is well create the IaasGateway
		// Set the trust level (true or false) only if we will actually create the cloud group
		iaasGateway.setTrusted(trust);
		try {
			cloudGroupServices.createCloudGroup(iaasGateway);
		} catch (CloudConfigurationException e) {
			throw new BadRequestException(e);
		}
		requestLifeServices.createLifecycleActions("CLOUDGROUP", iaasGateway.getId());
		// Create a default expiration policy
		expirationPolicyServices.createDefaultExpirationPolicy(iaasGateway.getId(), "cloudGroup");
		// Generate response
		iaasGatewayResource.setUri(getRequestURI() + "/" + iaasGateway.getId());
		Response response = Response.created(URI.create(iaasGatewayResource.getUri()))
				.entity(iaasGatewayResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	@DELETE
	@Path("{iaasGatewayId}")
	public Response deleteIaasGateway( @PathParam("iaasGatewayId") String iaasGatewayId ) throws CloudGroupServicesException {
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		// cannot delete cloud built with keystone token
		if(cfs.getLoginService().getScheme().equals(Authenticator.AuthenticationScheme.KEYSTONE)) {
			throw new BadRequestException(locale, "exception.cannot.delete.iaasgateway", iaasGatewayId);
		} 
		// make sure there are no OpenStack clouds left before deleting the IaasGateway
		List<CloudGroup> cloudGroups = cfs.getCloudManager().getCloudGroups();
		for (CloudGroup cloudGroup : cloudGroups) {
			if(cloudGroup.getCloudType().equals(OPENSTACK_CLOUD)) {
				throw new BadRequestException(locale, "exception.resource.existed.openstack", cloudGroup.getId());
			}
		} 
		// Get the IaasGateway and ensure it exists and that the id from the user is correct
		IaasGateway iaasGateway = cfs.getCloudManager().getIaasGateway();
		if (iaasGateway != null && iaasGateway.getId().equals(iaasGatewayId)) {
			cloudGroupServices.deleteCloudGroup(iaasGatewayId);
			// Remove stats from cache
			statsDataService.cleanCache(iaasGatewayId);
			// clean request lifecycle
			requestLifeServices.cleanLifecycleActions("CLOUDGROUP", iaasGatewayId);
			Response response = Response.ok().language(locale).build();
			Trace.out(response);
			return response;
		} else if (iaasGateway != null && !iaasGateway.getId().equals(iaasGatewayId)) {
			throw new BadRequestException(locale, "exception.resource.id.not.correct", iaasGatewayId);
		} else {
			throw new ResourceDoesNotExistException(iaasGatewayId, locale);
		}
	}

	@GET
	@Path("{id}/certificate")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getCloudCertificate(@PathParam(value = "id") String id) {
		Trace.in(context, request, uriInfo);
		IaasGateway iaasGateway = cfs.getCloudManager().getIaasGateway();
		if ((iaasGateway != null) && iaasGateway.getId().equals(id)) {
			SecurityCertificateResource certResource;
			CloudManager cloudManager = cfs.getCloudManager();
			try {				
				boolean trusted = cloudManager.isCloudCertificateTrusted(iaasGateway);
				Certificate cert = cloudManager.getCloudCertificate(iaasGateway);
				certResource = new SecurityCertificateResource(cert);
				certResource.setTrusted(trusted);
				certResource.setUri(getRequestURI());
			} catch (IllegalArgumentException e) {
				throw new BadRequestException(e);
			} catch (CloudManagerException e) {
				throw new BadRequestException(e);
			}
			Response response = Response.ok().entity(certResource).language(locale).build();
			Trace.out(response);
			return response;
		} else {
			throw new ResourceDoesNotExistException(id, locale);
		}
	}


	@PUT
	@Path("{id}")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateIaasGateway(IaasGatewayResource iaasGatewayResource,
			@PathParam("id") String id,
			@QueryParam("test") @DefaultValue("false") String testString,
			@QueryParam("trust") @DefaultValue("true") String trustString) throws CloudGroupServicesException {
		Trace.in(context, request, uriInfo, iaasGatewayResource);
		Locale locale = context.getLocale();
		boolean test = Boolean.valueOf(testString).booleanValue();
		boolean trust = Boolean.valueOf(trustString).booleanValue();
		// Get the user defined IaasGateway, then get the 'real' existing IaasGateway
		IaasGateway updatedIaasGateway = (IaasGateway) iaasGatewayResource.getBaseObject();
		// set the id from the path as this is a PUT
		updatedIaasGateway.setId(id);
		CloudManager cloudManager = cfs.getCloudManager();
		// Get the existing IaasGateway defined in the CloudManager
		IaasGateway cloudManagerIaasGateway = cloudManager.getIaasGateway();
		if (cloudManagerIaasGateway == null) {
			throw new BadRequestException(locale, "exception.iaasgateway.update.not.exist");
		}
		// Validate the id of the user and the existing IaaS Gateways match, if not throw exception
		if (!cloudManagerIaasGateway.getId().equals(id)) {
			throw new BadRequestException(locale, "exception.resource.id.not.correct", id);
		}
		// Set context for both the user defined and existing IaasGateway
		updatedIaasGateway.setContext(context);
		cloudManagerIaasGateway.setContext(context);
		if (test) {
			PingResults pingResults;
			boolean wasTrusted = false;
			try {
				// Set the version if it is not set
				if (updatedIaasGateway.getVersion() == null || updatedIaasGateway.getVersion().isEmpty()) { // reuse existing
					updatedIaasGateway.setVersion(cloudManagerIaasGateway.getVersion());
				}
				// Set the timeout if it is not set
				if (updatedIaasGateway.getTimeout() == null) {
					updatedIaasGateway.setTimeout(cloudManagerIaasGateway.getTimeout());
				}
				// First enable SSL trust, the mgr is a singleton so make it stick (just during this test)
				updatedIaasGateway.setTrusted(true);
				wasTrusted = cloudManager.isCloudCertificateTrusted(updatedIaasGateway);
				cloudManager.setCloudCertificateTrust(updatedIaasGateway, true, true);
				pingResults = cloudManager.testCloud(updatedIaasGateway);
			} catch (IllegalArgumentException e) {
				throw new BadRequestException(e);
			} catch (CloudManagerException e) {
				throw new BadRequestException(e);
			} finally {
				// Now restore the previous SSL trust
				cloudManager.setCloudCertificateTrust(updatedIaasGateway, wasTrusted, true);
			}
			CloudGroupResource cloudGroupResourceTest = new CloudGroupResource(updatedIaasGateway);
			cloudGroupResourceTest.setPingResults(pingResults);
			return Response.ok().entity(cloudGroupResourceTest).language(locale).build();
		}
		// Set trust value
		updatedIaasGateway.setTrusted(trust);
		// update cloud
		cloudGroupServices.updateCloudGroup(updatedIaasGateway, cloudManagerIaasGateway);
		Response response = Response.ok().type(MediaType.TEXT_PLAIN)
				.entity(MESSAGES.getString(locale, "success")).language(locale)
				.build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path("/certificate")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getIaasGatewayCertificate(
			@QueryParam("hostname") String hostname,
			@DefaultValue("-1") @QueryParam("port") int port) {
		Trace.in(context, request, uriInfo, "Hostname = " + hostname + "; Port = " + port);
		Certificate cert;
		try {
			cert = cloudGroupServices.getCloudGroupCertificate(hostname, port, null);
		} catch (Exception e) {
			throw new BadRequestException(locale, "error.getting.cloudgroup.ssl.certificate");
		}
		SecurityCertificateResource certResource = new SecurityCertificateResource(cert);
		Response response = Response.ok().entity(certResource)
				.language(locale).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path("{id}/expirationPolicy")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getIaasGatewayExpirationPolicy(@PathParam("id") String id) {
		Trace.in(context, request, uriInfo);
		IaasGateway iaasGateway = cfs.getCloudManager().getIaasGateway();
		if ((iaasGateway != null) && iaasGateway.getId().equals(id)) {
			ExpirationPolicy policy = expirationPolicyServices.getExpirationPolicyByCloudId(iaasGateway.getId());
			ExpirationPolicyResource resource = new ExpirationPolicyResource(policy);
			resource.setUri(getRequestURI());
			Response response = Response.ok().entity(resource).language(locale).build();
			Trace.out(response);
			return response;
		} else {
			throw new ResourceDoesNotExistException(id, locale);
		}
	}
}

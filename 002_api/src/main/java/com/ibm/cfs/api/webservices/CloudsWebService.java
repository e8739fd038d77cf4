/*
 * Serves the /clouds REST resource, which lists, reads, tests, creates, updates and deletes cloud
 * groups, and reads their certificates and expiration policies. Reads go straight to
 * cfs.getCloudManager(), while writes go through service objects fetched from cfs when the
 * instance is built. The test mode of POST and PUT trusts the cloud's certificate for the ping and
 * resets trust in a finally block. A delete with deleteWorkloads=true returns at once and hands
 * off to a one-thread scheduler, which clears the cloud's deployments over up to three timed runs
 * before calling finalDeleteCloud.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.resources.CloudGroupResource;
import com.ibm.cfs.api.resources.CloudGroupsResource;
import com.ibm.cfs.api.resources.CloudTypesResource;
import com.ibm.cfs.api.resources.DeploymentsResource;
import com.ibm.cfs.api.resources.ExpirationPolicyResource;
import com.ibm.cfs.api.resources.SecurityCertificateResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.CloudGroupServices;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.NetworkConfigurationServices;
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
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.core.resources.IaasGateway;

import java.net.URI;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/clouds")
public class CloudsWebService extends WebService {

	/**
	 * Injected per request and passed only to Trace.in for logging.
	 */
	@Context private Request request;

	/**
	 * Java runs these field initializers after super(...) returns, so cfs and context must already
	 * be usable once the WebService constructor has finished.
	 */
	private CloudGroupServices cloudGroupServices = cfs.getCloudGroupServices(context);

	private StatsDataServices statsDataService = cfs.getStatsDataServices(context);
	private RequestLifecycleServices requestLifeServices = cfs.getRequestLifecycleService(context);
	/**
	 * Unlike the services around it, this one is fetched without the request context.
	 */
	private ExpirationPolicyServices expirationPolicyServices = cfs.getExpirationPolicyServices();
	private DeploymentServices deploymentServices = cfs.getDeploymentServices(context);
	private ImageLibraryServices imageLibraryServices = cfs.getImageLibraryServices(context);
	private NetworkConfigurationServices networkConfigurationServices = cfs.getConfigurationServices(context);


	//IaasGateway default cloud type
	private static final String IAASGATEWAY = "IaaSGateway";
	//VMControl default cloud type
	private static final String VMCONTROL = "VMControl";

	/**
	 * The delay between deletion runs, in seconds (3*60 = 180).
	 */
	private static final int REMOVE_CLOUD_TASK_TIME_INTERVAL = 3*60;

	public CloudsWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext security) 
			throws ImageLibraryException, DeploymentException, DeploymentTargetException {
		super(uriInfo, headers, security);
	}
	
	/**
	 * types=true returns the available cloud type names instead of cloud groups. Otherwise the
	 * groups are returned, optionally filtered by cloudType. IaaSGateway entries are dropped in
	 * both branches.
	 */
	@GET
	@Produces("application/json")
	public Response getClouds(@DefaultValue("false") @QueryParam("types") String showTypesString ,
			                  @DefaultValue("*")@QueryParam("cloudType") String cloudType) {
		Trace.in(context, request, uriInfo);

		// parseBoolean yields true only for "true" in any letter case, so "yes" or "1" fall
		// through to the group listing.
		boolean showTypes = Boolean.parseBoolean(showTypesString);
		List<CloudGroup> cloudGroupsWithoutIaasGateway = new ArrayList<CloudGroup>();

		if (showTypes) {
			Map<String, List<String>> clouds = cfs.getCloudManager().getAvailableCloudTypes();
			// VMControl is removed from the map the cloud manager returned. IaaSGateway is skipped
			// while the rest is copied into a new map.
			clouds.remove(VMCONTROL);
			Set<String> typeset = clouds.keySet();
			Map<String, List<String>> cloudsWithoutIaasGateway = new HashMap<String, List<String>>();
			for (String typeKey : typeset) {
				if (typeKey.equals(IAASGATEWAY))
					continue;
				cloudsWithoutIaasGateway.put(typeKey, clouds.get(typeKey));
			}
			CloudTypesResource cloudsResource = new CloudTypesResource(cloudsWithoutIaasGateway);
			cloudsResource.setUri(getRequestURI());
			cloudsResource.setLocale(locale);
			return Response.ok().entity(cloudsResource).language(locale).build();
		} else {
			List<CloudGroup> cloudGroups;
			// The default "*" means all types. Any other value, for example cloudType=openstack,
			// is passed to getCloudGroups(cloudType).
			if(cloudType != null && (!"*".equals(cloudType))){
				cloudGroups = cfs.getCloudManager().getCloudGroups(cloudType );
			}else{
				cloudGroups = cfs.getCloudManager().getCloudGroups();
			}
			// IaaSGateway groups are filtered even when requested explicitly, so
			// cloudType=IaaSGateway gives an empty list.
			for (CloudGroup cloudGroup : cloudGroups) {
				if (cloudGroup.getCloudType().equals(IAASGATEWAY))
					continue;
				cloudGroupsWithoutIaasGateway.add(cloudGroup);
			}
			CloudGroupsResource cloudsResource = new CloudGroupsResource(cloudGroupsWithoutIaasGateway);
			cloudsResource.setUri(getRequestURI());
			cloudsResource.setLocale(locale);
			Response response = Response.ok().entity(cloudsResource).language(locale).build();
			Trace.out(response);
			return response;
		}
	}
	
	@GET
	@Path("{id}")
	@Produces("application/json")
	public Response getCloud(@PathParam("id") String id) {
		Trace.in(context, request, uriInfo);
		// Linear search over every group. A matching id whose type is IaaSGateway is skipped, so
		// it ends in the same ResourceDoesNotExistException as an unknown id.
		List<CloudGroup> clouds = cfs.getCloudManager().getCloudGroups();
		for (CloudGroup cloudGroup : clouds) {
			if (cloudGroup.getId().equals(id)) {
				if (cloudGroup.getCloudType().equals(IAASGATEWAY)) {
					continue;
				}
				CloudGroupResource cloudGroupResource = new CloudGroupResource(cloudGroup);
				cloudGroupResource.setUri(getRequestURI());
				cloudGroupResource.setLocale(locale);
				Response response = Response.ok().entity(cloudGroupResource).language(locale).build();
				Trace.out(response);
				return response;
			}
		}
		throw new ResourceDoesNotExistException(id, locale);
	}

	/**
	 * Get the deployments on a cloud
	 *
	 * GET /clouds/{id}/workloads
	 *
	 * @param id			The unique cloudgroup id
	 * @return               a list of deployment resources
	 */
	@GET
	@Path("{id}/workloads")
	@Produces("application/json")
	public Response getSCEDeploymentsOnCloud(@PathParam("id") String id) {
		Trace.in(context, request, uriInfo);
		List<Deployment> deployments = deploymentServices.getSCEDeploymentsByCloudId(id, Boolean.FALSE);

		DeploymentsResource deploymentsResource = new DeploymentsResource(deployments);
		deploymentsResource.setUri(getRequestURI());
		deploymentsResource.setLocale(locale);
		// The total is the size of the full list returned by the service, because no paging is
		// applied here.
		deploymentsResource.setTotal(deployments.size());
		Response response = Response.ok().entity(deploymentsResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	
	@POST
	@Consumes({"application/json"})
	@Produces("application/json")
	public Response addCloud(CloudGroupResource cloudGroupResource,
			@QueryParam("test")  @DefaultValue("false") String testString,
			@QueryParam("trust") @DefaultValue("true")  String trustString) 
					throws CloudGroupServicesException {
		// test=true only pings the described cloud and returns the ping results without storing
		// anything. Otherwise the group is created, and its lifecycle actions and default
		// expiration policy are created with it. The trust parameter applies only to creation.
		Trace.in(context, request, uriInfo, cloudGroupResource);
		CloudGroup cloudGroup = (CloudGroup)cloudGroupResource.getBaseObject();
		cloudGroup.setContext(context);
		// Boolean.valueOf on a string is true only for "true" in any letter case. A missing trust
		// parameter defaults to true, a missing test parameter to false.
		boolean test  = Boolean.valueOf(testString);
		boolean trust = Boolean.valueOf(trustString);

		// Both reserved types are rejected before any test or creation work begins.
		if (cloudGroup.getCloudType().equals(IAASGATEWAY)) {
			throw new BadRequestException(locale, "exception.resource.existed.openstack");
		}
		if (cloudGroup.getCloudType().equals(VMCONTROL)) {
			throw new BadRequestException(locale, "exception.cloudgroup.cloudtype.invalid");
		}

		CloudManager cloudManager = cfs.getCloudManager();

		if (test) {
			// Only test the cloud.
			PingResults pingResults;
			try {
				// A test needs a version and timeout. A null or empty version becomes
				// "DefaultVersion", and a null timeout becomes the configuration default.
				if ((cloudGroup.getVersion() == null) || (cloudGroup.getVersion().isEmpty())) {
					cloudGroup.setVersion("DefaultVersion");
				}
				if (cloudGroup.getTimeout() == null) {
					cloudGroup.setTimeout(CloudConfiguration.getDefaultTimeout());
				}
				cloudGroup.setTrusted(true);
				// The certificate is trusted only for the ping. The finally block sets it back to
				// untrusted, even when testCloud throws.
				cloudManager.setCloudCertificateTrust(cloudGroup, true, true);
				// An openstack group without a region is tested as IaaSGateway. The type change
				// stays on the object echoed back in the response.
				if ("openstack".equalsIgnoreCase(cloudGroup.getCloudType()) && cloudGroup.getRegion() == null) {
					cloudGroup.setCloudType(IAASGATEWAY);
				}
				pingResults = cloudManager.testCloud(cloudGroup);
			}
			catch (IllegalArgumentException e) {
				throw new BadRequestException(e);
			}
			catch (CloudManagerException e) {
				throw new BadRequestException(e);
			}
			finally {
				cloudManager.setCloudCertificateTrust(cloudGroup, false, true);
			}

			// The test reply is a plain 200 carrying the submitted group plus its ping results,
			// with no URI, because nothing was created.
			CloudGroupResource cloudGroupResourceTest = new CloudGroupResource(cloudGroup);
			cloudGroupResourceTest.setLocale(locale);
			cloudGroupResourceTest.setPingResults(pingResults);
			return Response.ok().entity(cloudGroupResourceTest).language(locale).build();
		} else {
			// Actually create the cloud.
			cloudGroup.setTrusted(trust);
			try {
				cloudGroupServices.createCloudGroup(cloudGroup);
			} catch (CloudConfigurationException e) {
				// After a configuration failure, deleteCloud(..., false) runs finalDeleteCloud
				// synchronously under the group's id to undo whatever createCloudGroup left
				// behind. Only then is the error reported as a bad request.
				deleteCloud(cloudGroup.getId(), Boolean.FALSE);
				throw new BadRequestException(e);
			}
			// Lifecycle actions and the default policy are created only after creation succeeds.
			// finalDeleteCloud later cleans the lifecycle actions under the same "CLOUDGROUP" key.
			requestLifeServices.createLifecycleActions("CLOUDGROUP", cloudGroup.getId());
			expirationPolicyServices.createDefaultExpirationPolicy(cloudGroup.getId(), "cloudGroup");
			cloudGroupResource.setUri(getRequestURI() + "/" + cloudGroup.getId());
			// Replies 201 Created, with Location and the resource URI both set to the request URI
			// plus "/" plus the new id.
			Response response = Response.created(URI.create(cloudGroupResource.getUri())).entity(cloudGroupResource).language(locale).build();
			Trace.out(response);
			return response;
		}
	}

	/**
	 * With deleteWorkload false, the cloud is torn down synchronously in the caller's thread. With
	 * true, the cloud is marked DELETING and the work moves to a background scheduler, so the
	 * caller returns before the cloud is gone.
	 */
	private void deleteCloud(String cloudId, boolean deleteWorkload) throws CloudGroupServicesException {
		// Delete the cloud.
		if (deleteWorkload) {
			List<CloudGroup> clouds = cfs.getCloudManager().getCloudGroups();
			CloudGroup targetCloud = null;
			for (CloudGroup cloud : clouds) {
				if (cloudId.equals(cloud.getId())) {
					targetCloud = cloud;
					break;
				}
			}
			// An unknown id fails here, before any state change or thread is created.
			if (targetCloud == null) {
				throw new ResourceDoesNotExistException(cloudId, locale);
			}
			targetCloud.setState(CloudConfiguration.CloudState.DELETING);

			// Each deletion gets its own one-thread scheduler, which the task shuts down after the
			// final delete.
			ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

			// One counter is shared by every run of this deletion. Run 1 decrements it to 2 and
			// run 2 to 1, and each deletes any remaining deployments and reschedules. Run 3
			// decrements it to 0 and calls finalDeleteCloud whether or not deployments remain, so
			// there are at most two deletion rounds.
			AtomicInteger times = new AtomicInteger(3);

			SCEDeploymentRemoveTask removeTask = new SCEDeploymentRemoveTask(scheduler, cloudId, times);

			// The first run starts with no delay. Later runs follow
			// REMOVE_CLOUD_TASK_TIME_INTERVAL apart.
			scheduler.schedule(removeTask, 0, TimeUnit.SECONDS);
		}
		else {
			finalDeleteCloud(cloudId);
		}
	}

	/**
	 * Rejects operations that target the IaaS gateway.
	 */
	private void prohibitOperationForIaasgateway(String Id){
		// If no IaaS gateway is configured, every id passes this check.
		IaasGateway iaasGateway = cfs.getCloudManager().getIaasGateway();
		if (iaasGateway != null && iaasGateway.getId().equals(Id))
			throw new BadRequestException(locale, "exception.resource.id.not.correct", Id);
	}

	/**
	 * One scheduled run of the background delete. Each run that continues schedules a fresh
	 * instance carrying the same scheduler, cloud id and counter.
	 */
	private class SCEDeploymentRemoveTask implements Runnable {

		private ScheduledExecutorService scheduler;
		private String cloudId;
		private AtomicInteger times;

		public SCEDeploymentRemoveTask(ScheduledExecutorService scheduler, String cloudId, AtomicInteger times) {
			this.scheduler = scheduler;
			this.cloudId = cloudId;
			this.times = times;
		}

		@Override
		public void run() {
			try {
			// The counter is decremented before the check, so the value seen below already counts
			// this run.
			times.getAndDecrement();
			List<Deployment> deployments = deploymentServices.getSCEDeploymentsByCloudId(cloudId, false);
			if(deployments.size() > 0 && times.get() > 0) {
				Iterator<Deployment> iter = deployments.iterator();
				while(iter.hasNext()) {
					Deployment deployment = iter.next();
					deploymentServices.deleteDeployment(deployment.getId(), Boolean.TRUE);
				}
				SCEDeploymentRemoveTask nextTask = new SCEDeploymentRemoveTask(scheduler, cloudId, times);
				scheduler.schedule(nextTask, REMOVE_CLOUD_TASK_TIME_INTERVAL, TimeUnit.SECONDS);
			} else {
				// Reached when no deployments remain or the counter has reached zero. The
				// scheduler is shut down only after finalDeleteCloud returns.
				finalDeleteCloud(cloudId);
				scheduler.shutdown();
			}
			} catch (Exception e) {
				// Any exception, including one from finalDeleteCloud, schedules another run 180 s
				// later with the same counter. Once the counter is at or below zero, each such run
				// retries the final delete.
				SCEDeploymentRemoveTask nextTask = new SCEDeploymentRemoveTask(scheduler, cloudId, times);
				scheduler.schedule(nextTask, REMOVE_CLOUD_TASK_TIME_INTERVAL, TimeUnit.SECONDS);
			}
		}

	}

	/**
	 * Steps run in order, each service clearing what it holds for the cloud: deployments, images
	 * and network bindings before deleteCloudGroup, then the stats cache and lifecycle actions
	 * afterwards. An exception at any step stops the steps after it.
	 */
	private void finalDeleteCloud(String cloudId) throws CloudGroupServicesException {
		cloudGroupServices.preDeleteCloudGroup(cloudId);
		deploymentServices.deletingDeploymentByCloud(cloudId);
		imageLibraryServices.deletingImageByCloud(cloudId);
		networkConfigurationServices.unbindNetworkConfiguration(cloudId);
		cloudGroupServices.deleteCloudGroup(cloudId);

		statsDataService.cleanCache(cloudId);
		requestLifeServices.cleanLifecycleActions("CLOUDGROUP", cloudId);
	}

	@DELETE
	@Path("{cloudId}")
	public Response deleteCloudGroup(@PathParam("cloudId") String cloudId,
			@QueryParam("deleteWorkloads") @DefaultValue("false") String deleteWorkload) throws CloudGroupServicesException {
		Trace.in(context, request, uriInfo);
		// This local locale, taken from the context, shadows the inherited locale field for the
		// rest of the method.
		Locale locale = context.getLocale();
		
		// The IaaS gateway's id is refused before any deletion starts.
		prohibitOperationForIaasgateway(cloudId);

		boolean deleteFlag = Boolean.valueOf(deleteWorkload);
		deleteCloud(cloudId, deleteFlag);

		// A 200 with no body. With deleteWorkloads=true, the cloud may still be in the DELETING
		// state when this returns.
		Response response = Response.ok().language(locale).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path("{id}/certificate")
	@Produces("application/json")
	public Response getCloudCertificate(@PathParam("id") String id) {
		Trace.in(context, request, uriInfo);
		// Unlike getCloud, this lookup does not skip IaaSGateway groups. The reply carries the
		// certificate together with whether the cloud manager currently trusts it.
		List<CloudGroup> clouds = cfs.getCloudManager().getCloudGroups();
		for (CloudGroup cloudGroup: clouds) {
			if (cloudGroup.getId().equals(id)) {
				CloudManager cloudManager = cfs.getCloudManager();

				SecurityCertificateResource certResource;
				try {
					boolean trusted = cloudManager.isCloudCertificateTrusted(cloudGroup);
					Certificate cert = cloudManager.getCloudCertificate(cloudGroup);
					certResource = new SecurityCertificateResource(cert);
					certResource.setTrusted(trusted);
					certResource.setUri(getRequestURI());
				}
				catch (IllegalArgumentException e) {
					throw new BadRequestException(e);
				}
				catch (CloudManagerException e) {
					throw new BadRequestException(e);
				}

				Response response = Response.ok().entity(certResource).language(locale).build();
				Trace.out(response);
				return response;
			}
		}
		throw new ResourceDoesNotExistException(id, locale);
	}

	@PUT
	@Path("{id}")
	@Consumes({"application/json"})
	public Response updateCloud(CloudGroupResource cloudGroupResource,
			@PathParam("id") String id,
			@QueryParam("test")  @DefaultValue("false") String testString,
			@QueryParam("trust") @DefaultValue("true")  String trustString) 
					throws CloudGroupServicesException {
		// The id in the path overrides any id in the body. test=true pings the edited settings and
		// then restores the previous certificate trust. Otherwise the stored group is updated with
		// the given trust flag.
		Trace.in(context, request, uriInfo, cloudGroupResource);
		Locale locale = context.getLocale();
		
		boolean test =  Boolean.valueOf(testString);
		boolean trust = Boolean.valueOf(trustString);

		prohibitOperationForIaasgateway(id);

		CloudGroup updatedCloudGroup = (CloudGroup)cloudGroupResource.getBaseObject();
		updatedCloudGroup.setId(id);
		
		CloudManager cloudManager = cfs.getCloudManager();
		List<CloudGroup> clouds = cloudManager.getCloudGroups();
		CloudGroup cloudManagerCloudGroup = null;
		for (CloudGroup cloudGroup: clouds) {
			if (cloudGroup.getId().equals(id)) {
				cloudManagerCloudGroup = cloudGroup;
				break;
			}
		}
		
		// An unknown id is reported as a bad request here, not as ResourceDoesNotExistException as
		// in the GET methods.
		if (cloudManagerCloudGroup == null) {
			throw new BadRequestException(locale, "exception.cloudgroup.update.not.exist");
		}
		updatedCloudGroup.setContext(context);
		cloudManagerCloudGroup.setContext(context);

		if (test) {
			// Only test the cloud.
			PingResults pingResults;
			// Starts at false so that the finally block still has a value if
			// isCloudCertificateTrusted throws.
			boolean wasTrusted = false;
			try {
				// Missing version or timeout fields are taken from the stored group, so a partial
				// body can still be tested.
				if ((updatedCloudGroup.getVersion() == null) || (updatedCloudGroup.getVersion().isEmpty())) {
					String oldVersion = cloudManagerCloudGroup.getVersion();
					updatedCloudGroup.setVersion(oldVersion);
				}
				if (updatedCloudGroup.getTimeout() == null) {
					updatedCloudGroup.setTimeout(cloudManagerCloudGroup.getTimeout());
				}
				updatedCloudGroup.setTrusted(true);
				// The current trust state is read before it is forced to true, so the finally
				// block can put back exactly what was there.
				wasTrusted = cloudManager.isCloudCertificateTrusted(updatedCloudGroup);
				cloudManager.setCloudCertificateTrust(updatedCloudGroup, true, true);
				pingResults = cloudManager.testCloud(updatedCloudGroup);
			}
			catch (IllegalArgumentException e) {
				throw new BadRequestException(e);
			}
			catch (CloudManagerException e) {
				throw new BadRequestException(e);
			}
			finally {
				cloudManager.setCloudCertificateTrust(updatedCloudGroup, wasTrusted, true);
			}

			// The reply is built from the stored group, not the edited one, with the new ping
			// results attached. No locale is set on the resource.
			CloudGroupResource cloudGroupResourceTest = new CloudGroupResource(cloudManagerCloudGroup);
			cloudGroupResourceTest.setPingResults(pingResults);
			return Response.ok().entity(cloudGroupResourceTest).language(locale).build();
		} else {
			// Actually update the cloud.
			updatedCloudGroup.setTrusted(trust);
			cloudGroupServices.updateCloudGroup(updatedCloudGroup, cloudManagerCloudGroup);
			
			
			// A successful update returns the localized "success" message as text/plain, not the
			// updated resource.
			Response response = Response.ok().type("text/plain").entity(MESSAGES.getString(locale, "success")).language(locale).build();
			Trace.out(response);
			return response;
		}
	}
	
	@GET
	@Path("/certificate")
	@Produces("application/json")
	public Response getCloudGroupCertificate(@QueryParam("hostname") String hostname,
											 @DefaultValue("-1") @QueryParam("port") int port,
											 @QueryParam("cloudType") String cloudType) {
		// The port defaults to -1 when it is absent. The certificate is fetched by host, port and
		// type without needing an existing cloud group.
		Trace.in(context, request, uriInfo, "Hostname = " + hostname + "; Port = " + port);

		Certificate cert;
		try {
		cert = cloudGroupServices.getCloudGroupCertificate(hostname, port, cloudType);
		} catch (Exception e) {			
			// Any failure maps to the same message key, and the original exception is not passed
			// on.
			throw new BadRequestException(locale, "error.getting.cloudgroup.ssl.certificate");
		}
		
		SecurityCertificateResource certResource = new SecurityCertificateResource(cert);
		Response response =  Response.ok().entity(certResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Get an expirationPolicy associated with a CloudGroup
	 *
	 * GET /clouds/{id}/expirationPolicy
	 *
	 * @param id	The unique id of a cloud group
	 * @return      A expirationPolicy resource
	 */
	@GET
	@Path("{id}/expirationPolicy")
	@Produces("application/json")
	public Response getCloudGroupExpirationPolicy(@PathParam("id") String id) {
		Trace.in(context, request, uriInfo);
		// This lookup does not skip IaaSGateway groups. A matching id returns the policy stored
		// under that cloud's id.
		List<CloudGroup> clouds = cfs.getCloudManager().getCloudGroups();
		for (CloudGroup cloudGroup : clouds) {
			if (cloudGroup.getId().equals(id)) {
				ExpirationPolicy policy = expirationPolicyServices.getExpirationPolicyByCloudId(cloudGroup.getId());
				ExpirationPolicyResource resource = new ExpirationPolicyResource(policy);
				resource.setUri(getRequestURI());
				Response response = Response.ok().entity(resource).language(locale).build();
				Trace.out(response);
				return response;
			}
		}
		throw new ResourceDoesNotExistException(id, locale);
	}
}

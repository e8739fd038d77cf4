package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.resources.DeploymentDefinitionResource;
import com.ibm.cfs.api.resources.DeploymentResource;
import com.ibm.cfs.api.resources.DeploymentTargetResource;
import com.ibm.cfs.api.resources.DeploymentTimestampsResource;
import com.ibm.cfs.api.resources.DeploymentsResource;
import com.ibm.cfs.api.resources.DeploymentsTimestampsResource;
import com.ibm.cfs.api.resources.LogsResource;
import com.ibm.cfs.api.resources.StatsResource;
import com.ibm.cfs.api.resources.UsersResource;
import com.ibm.cfs.api.utils.DeletingCloudValidator;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Stat;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.util.DateUtils;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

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

/**
 * 
 * Deployments web service.
 * 
 * 
 */

@Path("/workloads")
public class DeploymentsWebService extends WebService {

	private static final int MAXIMUM_VALUE = Integer.MAX_VALUE;

	private final DeploymentServices deploymentServices;

	private final UserServices userServices;

	private final ExpirationPolicyServices expirationPolicyServices;

	private final ProjectServices projectServices;

	/** the deleting cloud operation validator */
	private final DeletingCloudValidator deletingCloudValidator;

	@Context
	private Request request;

	/**
	 * @param uriInfo UriInfo info
	 * @param headers HttpHeaders info
	 * @param securityContext SecurityContextImpl info
	 * @throws DeploymentException exception thrown while deployment operations are carried out.
	 * @throws ImageLibraryException exception thrown while retrieving image.
	 */
	public DeploymentsWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext)
			throws DeploymentException, ImageLibraryException {

		// The services are obtained from the request context, so each one is bound to the current
		// caller.
		super(uriInfo, headers, securityContext);
		this.deploymentServices = cfs.getDeploymentServices(context);
		this.userServices = cfs.getUserServices(context);
		this.expirationPolicyServices = cfs.getExpirationPolicyServices();
		this.projectServices = cfs.getProjectServices(context);
		this.deletingCloudValidator = new DeletingCloudValidator(context);
	}

	/**
	 * Loads a deployment with its definition and turns a null result into
	 * ResourceNotFoundException.
	 */
	private Deployment findDeployment(String id) throws DeploymentException {

		Locale locale = context.getLocale();
		Deployment deployment = this.deploymentServices.getDeployment(id);
		if (deployment == null) {
			throw new ResourceNotFoundException(id, locale);
		}
		return deployment;
	}

	// looks up a deployment without loading its deployment definition
	private Deployment findDeploymentWithoutDefinition(String id) throws DeploymentException {
		Locale locale = context.getLocale();
		Deployment deployment = this.deploymentServices.getDeploymentWithoutDefinition(id);
		if (deployment == null) {
			throw new ResourceNotFoundException(id, locale);
		}
		return deployment;
	}

	/**
	 * HTTP request to get a list of deployments.
	 * 
	 * @param userName
	 * @return
	 * @throws UserException
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDeployments(@Deprecated @QueryParam("user") String userName,
			@QueryParam("includeHidden") @DefaultValue("false") boolean includeHide,
			@QueryParam("start") @DefaultValue("0") int start,
			@QueryParam("count") @DefaultValue("0") int count,
			@QueryParam("sortBy") @DefaultValue("EXECUTION_DATE") String sortBy,
			@QueryParam("order") @DefaultValue("desc") String orderDirection,
			@QueryParam("architecture") @DefaultValue("*") String architectureFilter,
			@QueryParam("cloudGroupId") @DefaultValue("*") String cloudGroupIdFilter,
			@QueryParam("owner") @DefaultValue("*") String ownerFilter,
			@QueryParam("domainId") @DefaultValue("*") String domainIdFilter,
			@QueryParam("cloudId") @DefaultValue("*") String cloudIdFilter) throws UserException { /*
																									* Expose filters via
																									* @QueryParam of
																									* Resource method into
																									* a Pagination.Filter
																									* object
																									*/
		Trace.in(this.context, this.request, this.uriInfo);
		Locale locale = this.context.getLocale();
		// Start and count are checked before any lookup. The message reports Integer.MAX_VALUE as
		// the upper bound.
		if (!Pagination.isValid(start, count)) {
			throw new BadRequestException(locale, "parameter.positive", start, count, MAXIMUM_VALUE);
		}
		Deployment.Attribute sortByAttribute = null;
		Pagination.Order SortDirection = null;
		try {
			// The sort attribute and direction are matched case-insensitively against the enum
			// constant names. An unknown name becomes a 400, not a 500.
			sortByAttribute = Deployment.Attribute.valueOf(sortBy.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(locale, "sortBy.does.not.exist", sortBy);
		}
		try {
			SortDirection = Pagination.Order.valueOf(orderDirection.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(locale, "invalid.sort.criteria", orderDirection);
		}
		Pagination pagination = new Pagination(start, count, SortDirection, sortByAttribute);
		// fetch deployments that match specified filter criteria
		pagination.addFilter(Deployment.Attribute.ARCHITECTURE, architectureFilter);
		pagination.addFilter(Deployment.Attribute.CLOUDGROUPID, cloudGroupIdFilter);
		pagination.addFilter(Deployment.Attribute.OWNER, ownerFilter);
		pagination.addFilter(Deployment.Attribute.DOMAINID, domainIdFilter);
		pagination.addFilter(Deployment.Attribute.CLOUDID, cloudIdFilter);
		// Hidden deployments are excluded unless includeHidden=true is sent.
		if (!includeHide)
			pagination.addFilter(Deployment.Attribute.HIDDEN, "0");

		List<Deployment> deployments = this.deploymentServices.getDeployments(this.context.getUser(), pagination);
		DeploymentsResource deploymentsResource = new DeploymentsResource(deployments);
		deploymentsResource.setUri(getRequestURI());
		deploymentsResource.setLocale(locale);
		// The total is read from the pagination object after it has been passed to the query, so
		// it must be read after getDeployments.
		deploymentsResource.setTotal(pagination.getTotal());
		Response response = Response.ok().entity(deploymentsResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * HTTP request to get a specific deployment.
	 * 
	 * @param id
	 * @return
	 * @throws DeploymentException
	 */
	@GET
	@Path("{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDeployment(@PathParam("id") String id) throws DeploymentException {

		Trace.in(this.context, this.request, this.uriInfo);
		Deployment deployment = findDeploymentWithoutDefinition(id);
		DeploymentResource resource = new DeploymentResource(deployment);
		resource.setUri(getRequestURI());
		Locale locale = this.context.getLocale();
		resource.setLocale(locale);
		Response response = Response.ok().entity(resource).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * HTTP request to get the deployment target for the specified deployment.
	 * 
	 * @param id ID of deployment
	 * @return
	 * @throws DeploymentException
	 */
	@GET
	@Path("{id}/target")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDeploymentTarget(@PathParam("id") String id) throws DeploymentException {

		Trace.in(this.context, this.request, this.uriInfo);
		Deployment deployment = findDeploymentWithoutDefinition(id);
		DeploymentTarget target = this.deploymentServices.getDeploymentTarget(deployment.getId());
		Locale locale = this.context.getLocale();
		// A missing target is a 404 for a deployment in UNKNOWN state and a 500 otherwise. Both
		// return plain text rather than JSON.
		if (target == null) {
			if (deployment.getState() != null && Deployment.State.UNKNOWN.equals(deployment.getState())) {
				String msg = Messages.getInstance().getString(locale, "error.getting.unknown.deployment.target",
						new Object[] { deployment.getName() });
				return Response.status(Response.Status.NOT_FOUND).language(locale).entity(msg)
						.type(MediaType.TEXT_PLAIN_TYPE).build();
			}
			String msg = Messages.getInstance().getString(locale, "error.getting.deployment.target",
					new Object[] { deployment.getName(),
							ProductInfo.getInstance().getShortname() });
			return Response.serverError().language(locale).entity(msg)
					.type(MediaType.TEXT_PLAIN_TYPE).build();
		}
		DeploymentTargetResource resource = new DeploymentTargetResource(target);
		resource.setUri(getRequestURI());
		resource.setLocale(locale);
		Response response = Response.ok().entity(resource).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * HTTP request to get the owners of deployments, optionally for a specified user.
	 * 
	 * @param userName
	 * @return
	 * @throws DeploymentException
	 */
	@GET
	@Path("owners")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getOwnersOfDeployments(@QueryParam("user") String userName) throws DeploymentException {

		Trace.in(this.context, this.request, this.uriInfo);
		Locale locale = this.context.getLocale();
		Charset UTF8 = Charset.forName("UTF-8");
		// A null or empty user name yields a null user, which is passed on to the service as is.
		User user = this.getUser(userName);
		Collection<User> owners = this.deploymentServices.getOwnersOfDeployments(user);
		UsersResource ownersResource = new UsersResource(owners);
		ownersResource.setCharset(UTF8);
		ownersResource.setUri(getRequestURI());
		Response response = Response.ok().entity(ownersResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path("{id}/log")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDeploymentLogs(@PathParam("id") String id) throws DeploymentException {

		Trace.in(this.context, this.request, this.uriInfo);
		Deployment deployment = findDeployment(id);
		LogsResource resource = new LogsResource(deployment.getDeploymentLogs());
		resource.setUri(getRequestURI());
		Locale locale = this.context.getLocale();
		Response response = Response.ok().entity(resource).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Get deployment stats
	 * 
	 * @param inGroupByColumn group by column name; this is constrained by {@link Deployment.Attribute} for now
	 * @param userName
	 * @return
	 */
	@GET
	@Path("/stats")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getSummaryOfDeployments(@QueryParam("groupByColumn") @DefaultValue("state") String inGroupByColumn,
			@QueryParam("user") String userName) {

		Trace.in(this.context, this.request, this.uriInfo);
		Locale locale = this.context.getLocale();
		User user = this.getUser(userName);
		Deployment.Attribute groupByColumn = null;
		try {
			// The group-by name is upper-cased to match an attribute. The default "state" maps to
			// STATE, and the response echoes the enum's own spelling.
			groupByColumn = Deployment.Attribute.valueOf(inGroupByColumn.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(locale, "invalid.groupby.criteria", inGroupByColumn);
		}
		List<Stat> stat = this.deploymentServices.getDeploymentsStats(user, groupByColumn);
		StatsResource statsResource = new StatsResource(stat);
		statsResource.setGroupByColumn(groupByColumn.toString());
		statsResource.setUri(getRequestURI());
		statsResource.setLocale(locale);

		Response response = Response.ok().entity(statsResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	// --------------------------------------------------------------------
	// POST methods
	// --------------------------------------------------------------------

	/**
	 * Prepares a new deployment from a specified image or by duplicating an existing deployment. It will not start
	 * deploying the deployment.
	 * 
	 * @param deploymentResource the resource holding the image ID or the existing deployment ID
	 * @return
	 * @throws DeploymentException
	 * @throws ImageLibraryException
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response newDeployment(DeploymentResource deploymentResource) throws DeploymentException,
			ImageLibraryException {

		Trace.in(this.context, this.request, this.uriInfo, deploymentResource);

		Locale locale = this.context.getLocale();
		String imageId = deploymentResource.getImageId();
		String existingDeploymentId = deploymentResource.getDeploymentId();
		// At least one source id is required. If both are given, the image id wins and the
		// existing deployment id is ignored.
		if (imageId == null && existingDeploymentId == null) {
			throw new BadRequestException(locale, "error.missing.deployment.source.id");
		}

		String newId;
		if (imageId != null) {
			//In case trying to deploy to a DELETING cloud
			if (deletingCloudValidator.checkDeletingStateByImageId(imageId)) {
				throw new BadRequestException(locale, "error.deleting.cloud.operation");
			}
			newId = this.deploymentServices.prepareDeployment(imageId);
		} else {
			//In case trying to deploy to a DELETING cloud
			if (deletingCloudValidator.checkDeletingStateByInstanceId(existingDeploymentId)) {
				throw new BadRequestException(locale, "error.deleting.cloud.operation");
			}
			newId = this.deploymentServices.duplicateDeployment(existingDeploymentId);
		}


		// The full lookup is used because the new deployment's definition is returned in the body.
		Deployment newDeployment = findDeployment(newId);
		DeploymentDefinition deploymentDefinition = newDeployment.getDeploymentDefinition();
		DeploymentDefinitionResource ddResource = new DeploymentDefinitionResource(deploymentDefinition);
		ddResource.setDeploymentId(newId);
		ddResource.setUri(this.getRequestURI() + "/customization");
		ddResource.setLocale(locale);
		// Returns 201 with a Location of the request URI plus the new id.
		Response response = Response.created(URI.create(this.getRequestURI() + "/" + newId)).entity(ddResource)
				.language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Decides the dry flag. A non-blank query value wins. Otherwise a non-blank config property is
	 * used. Otherwise the result is false. Only "true", ignoring case and surrounding blanks,
	 * counts as true. Any other non-blank value gives false and stops the fallback. A blank or
	 * whitespace-only query value falls through to the config.
	 */
	protected boolean determineDry(String dryQueryParam) {

		if (dryQueryParam != null) {
			dryQueryParam = dryQueryParam.trim();
			if (dryQueryParam.length() > 0) {
				// found dry query param setting, so return result immediately
				// dry does not have to be strictly "true" else default of false
				if (dryQueryParam.equalsIgnoreCase("true")) {
					return true;
				} else {
					return false;
				}
			}
		}

		// did not find dry query param setting, so check for dry deployment
		// config setting
		Properties deploymentProps = ConfigFileManager.getInstance().deploymentConfig();
		if (deploymentProps != null && !deploymentProps.isEmpty()) {
			String dryProp = deploymentProps.getProperty(DRY_PROPERTY);
			if (dryProp != null && dryProp.trim().length() > 0) {
				dryProp = dryProp.trim();
				// dry does not have to be strictly "true" else default of false
				if (dryProp.equalsIgnoreCase("true")) {
					return true;
				} else {
					return false;
				}
			}
		}

		// did not find query param or config file value, so return default
		return false;
	}

	// --------------------------------------------------------------------
	// PUT methods
	// --------------------------------------------------------------------
	private static final String DRY_PROPERTY = "com.ibm.cfs.dry";

	/**
	 * Updates a deployment, either by changing its state or by saving changes to it.
	 * 
	 * @param id the ID of the deployment resource passed as part of PUT request
	 * @param deploymentResource the instance of DeploymentResource that contains the details passed as part of PUT request
	 * @param schema optional
	 *            <ul>
	 *            <li>Value "draft" will cause the deployment to be saved as a *draft* deployment.</li>
	 *            <li>Value "targetChange" will cause the deployment target of the draft deployment to be updated.</li>
	 *            <li>Value "projectChange" will cause the project of the draft deployment to be updated.</li>
	 *            <li>Value "approve" will cause the deployment target of the draft deployment to be updated before the
	 *            draft is saved.</li>
	 *            </ul>
	 * @param dry optional
	 *            <ul>
	 *            <li>dry=false - the workload resource is updated via PUT method.
	 *            <li>dry=true - for a draft deployment, only the target or project compatibility is checked and the
	 *            workload resource is not updated.
	 *            </ul>
	 * 
	 * @return update operation status code
	 * @throws DeploymentException
	 */
	@PUT
	@Path("{id}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateDeployment(@PathParam("id") String id, DeploymentResource deploymentResource,
			@QueryParam("schema") String schema, @QueryParam("dry") String dry)
			throws DeploymentException {

		Trace.in(this.context, this.request, this.uriInfo, deploymentResource);

		//In case operating to a DELETING cloud
		if (deletingCloudValidator.checkDeletingStateByInstanceId(id)) {
			throw new BadRequestException(this.locale, "error.deleting.cloud.operation");
		}

		// validate schema value is as expected
		if (schema == null) {
			// default to DRAFT if schema query param not supplied
			schema = "draft";
		} else if ("targetChange".equalsIgnoreCase(schema)) {
			schema = "targetChange";
		} else if ("projectChange".equalsIgnoreCase(schema)) {
			schema = "projectChange";
		} else if ("approve".equalsIgnoreCase(schema)) {
			// do nothing with this
		} else {
			// default to "draft" for any other value
			schema = "draft";
		}
		Locale locale = this.context.getLocale();
		Deployment updatedDeployment = deploymentResource.getBaseObject();
		// The id must be set before updateExpiredAfterValue, which looks up the stored deployment
		// by this id.
		updatedDeployment.setId(id);
		// This runs before the state dispatch below. Every PUT, including power operations, first
		// passes the expiry checks and can fail there before any action is taken.
		updateExpiredAfterValue(updatedDeployment);
		// The dry flag travels on the deployment object. It is only acted on directly in the draft
		// save path below.
		updatedDeployment.setDry(determineDry(dry));
		updatedDeployment.setId(id);

		Response.ResponseBuilder ok = Response.ok().type("text/plain").language(locale);
		// An explicit state in the body selects an action, and only that action is performed. A
		// null or unmatched state falls through to saving the changes. Enum constants are compared
		// by identity.
		if (updatedDeployment.getState() == Deployment.State.EXECUTING) {
			this.deploymentServices.deploy(updatedDeployment);
			return ok.entity(MESSAGES.getString(locale, "success.executing.deployment", new Object[] { id })).build();
		} else if (updatedDeployment.getState() == Deployment.State.OK) {
			this.deploymentServices.startDeployment(id);
			return ok.entity(MESSAGES.getString(locale, "success.powering.on.deployment", new Object[] { id })).build();
		} else if (updatedDeployment.getState() == Deployment.State.STOPPED) {
			this.deploymentServices.stopDeployment(id);
			return ok.entity(MESSAGES.getString(locale, "success.powering.off.deployment", new Object[] { id })).build();
		} else if (updatedDeployment.getState() == Deployment.State.RESIZING) {
			this.deploymentServices.resizeDeployment(updatedDeployment);
			return ok.entity(MESSAGES.getString(locale, "success.resizing.deployment", new Object[] { id })).build();
		} else if (updatedDeployment.getState() == Deployment.State.SHOW) {
			this.deploymentServices.showDeployment(id);
			return ok.entity(MESSAGES.getString(locale, "success.showing.deployment", new Object[] { id })).build();
		} else if (updatedDeployment.getState() == Deployment.State.SUSPENDED) {
			this.deploymentServices.suspendDeployment(id);
			return ok.entity(MESSAGES.getString(locale, "success.suspend.deployment", new Object[] { id })).build();
		} else if (updatedDeployment.getState() == Deployment.State.RESUMED) {
			this.deploymentServices.resumeDeployment(id);
			return ok.entity(MESSAGES.getString(locale, "success.resume.deployment", new Object[] { id })).build();
		} else if (updatedDeployment.getState() == Deployment.State.PIN) {
			this.deploymentServices.pinDeployment(id);
			return ok.entity(MESSAGES.getString(locale, "success.pin.deployment", new Object[] { id })).build();
		} else if (updatedDeployment.getState() == Deployment.State.UNPIN) {
			this.deploymentServices.unpinDeployment(id);
			return ok.entity(MESSAGES.getString(locale, "success.unpin.deployment", new Object[] { id })).build();
		} else if (updatedDeployment.getState() == Deployment.State.PAUSED) {
			this.deploymentServices.pauseDeployment(id);
			return ok.entity(MESSAGES.getString(locale, "success.pause.deployment", new Object[] { id })).build();
		} else if (updatedDeployment.getState() == Deployment.State.UNPAUSED) {
			this.deploymentServices.unpauseDeployment(id);
			return ok.entity(MESSAGES.getString(locale, "success.unpause.deployment", new Object[] { id })).build();
		} else if (Deployment.State.UPDATE_PRIORITY == updatedDeployment.getState()) {
			this.deploymentServices.updateDeploymentPriority(id, updatedDeployment.getPriority());
			return ok.entity(MESSAGES.getString(locale, "success.saving.deployment", new Object[] { id })).build();
		} else {

			// The full lookup, with its definition, is needed here to compare projects and to tell
			// a draft from a live deployment.
			Deployment existingDeployment = findDeployment(id);
			Project existingProject = existingDeployment.getProject();
			Project updatedProject = updatedDeployment.getProject();
			// A project move is checked only when both the stored and requested projects are
			// present and their ids differ. Clearing or newly setting a project skips the
			// privilege check.
			if (existingProject != null && updatedProject != null && !existingProject.getId().equals(updatedProject.getId())) {
				// must be moving project, so ensure current user can move the deployment
				this.deploymentServices.verifyMoveProjectPrivilege(id, updatedProject);
			}

			if (existingDeployment.isStillLocal()) { // save changes to DRAFT deployment

				if ("targetChange".equalsIgnoreCase(schema)) {

					this.deploymentServices.updateDeploymentTargetOfDraft(updatedDeployment);
				} else if ("projectChange".equalsIgnoreCase(schema)) {

					this.deploymentServices.updateDeploymentProjectOfDraft(updatedDeployment);
				} else {
					/*
					 * with the DRY parameter, only check whether the new DEPLOYMENT TARGET or, failing that, the new
					 * DEPLOYMENT PROJECT is compatible, without updating the workload resource
					 */
					if (updatedDeployment.isDry()) {
						if (updatedDeployment.getDeploymentDefinition().getTarget() != null) {
							DeploymentDefinition incompatibleDefinition = this.deploymentServices
									.checkTargetCompatible(updatedDeployment);
							if (incompatibleDefinition != null) { // deployment target is incompatible with definition
								DeploymentDefinitionResource ddResource = new DeploymentDefinitionResource(
										incompatibleDefinition);
								// An incompatible result is still a 200, with the offending
								// definition as JSON. A compatible one is a 200 with no body.
								return Response.ok().entity(ddResource).language(locale).build();
							}
						} else if (updatedDeployment.getProject() != null) {
							DeploymentDefinition incompatibleDefinition = this.deploymentServices
									.checkProjectCompatible(updatedDeployment);
							if (incompatibleDefinition != null) { // deployment project is incompatible with definition
								DeploymentDefinitionResource ddResource = new DeploymentDefinitionResource(
										incompatibleDefinition);
								return Response.ok().entity(ddResource).language(locale).build();
							}
						}
						// compatible, so return an empty response
						return ok.build();
					}

					// "approve" applies the target change and then saves the draft. Both happen in
					// that order within the same request.
					if ("approve".equalsIgnoreCase(schema)) {

						this.deploymentServices.updateDeploymentTargetOfDraft(updatedDeployment);
					}
					
					this.deploymentServices.saveDeploymentDraft(updatedDeployment);
				}
			} else { // save changes to live deployment
				this.deploymentServices.modifyNonDraftDeployment(updatedDeployment);
			}

			return ok.entity(MESSAGES.getString(locale, "success.saving.deployment", new Object[] { id })).language(locale)
					.build();
		}
	}

	/**
	 * Checks and normalizes the requested expiry date before any state change is applied. It
	 * compares the incoming deployment with the stored one, fetched by id, so the id must already
	 * be set on the argument. It may throw BadRequestException, and it may overwrite expiredAfter
	 * on the argument.
	 */
	private void updateExpiredAfterValue(Deployment deployment) throws DeploymentException {
		
		ExpirationPolicy policy = null;
		Deployment dbDeployment = findDeployment(deployment.getId());
		// A deployment with no project, either stored or in the request, gets no expiry handling
		// at all.
		if (dbDeployment.getProject() == null && deployment.getProject() == null){
			return;
		}
				
		// A project in the request wins over the stored one. Only its id is used; the full project
		// is reloaded from the project services so its policy flags are current.
		Project project = deployment.getProject();
		if (project != null) {
			project = this.projectServices.getProjectByID(deployment.getProject().getId());
		} else {
			project = dbDeployment.getProject();
		}
		
		// The policy comes either from the cloud the deployment lives on or from the project,
		// depending on the project's flag.
		if (project.isUseCloudExpirationPolicy()) {
			policy = this.expirationPolicyServices.getExpirationPolicyByCloudId(dbDeployment.getCloudInfo().getId());
		} else {
			policy = this.expirationPolicyServices.getExpirationPolicyByProjectId(project.getId());
		}
		
		
		// A default expiry is filled in only for deployments not yet deployed (stored state NEW,
		// DRAFT or PENDING), only when the policy applies, and only when the request sent no date.
		if ((dbDeployment.getState().equals(Deployment.State.NEW) 
				|| dbDeployment.getState().equals(Deployment.State.DRAFT) 
				|| dbDeployment.getState().equals(Deployment.State.PENDING))
				&& policy.getWorkloadExpirationSettingAppliable() 
				&& deployment.getExpiredAfter() == null) {
			
			// This uses the request's project, not the resolved one. A request that omits the
			// project therefore falls to the else branch even if a stored project exists.
			if (deployment.getProject() != null && policy.getMaxExpirationPeriod() != null) { 
				int expiredDaysInt = policy.getMaxExpirationPeriod();
				// Example: a maximum period of 30 days gives now + 30*24*60*60*1000 ms, which is
				// 2,592,000,000 ms ahead. The 24L makes the whole product long.
				Date expiredDate = new Date(System.currentTimeMillis() + expiredDaysInt*24L*60*60*1000L);
				deployment.setExpiredAfter(expiredDate);
			} else {
				// With no default available, the stored date is kept. If there is none either, the
				// request is rejected.
				if (dbDeployment.getExpiredAfter() == null) {
					throw new BadRequestException(this.locale, "expirationdays.required.error");
				} else {
					deployment.setExpiredAfter(dbDeployment.getExpiredAfter());
				}
			}
			
		}
		if (deployment.getExpiredAfter() == null){
			return;
		}
		
		
		// The allowed maximum is the "without setting" period when the policy does not apply, or
		// when the stored deployment already has an expiry date. Otherwise it is the full maximum
		// period.
		int maxExpirationDays;
		if (!policy.getWorkloadExpirationSettingAppliable()) {
			maxExpirationDays = policy.getMaxExpirationPeriodWithoutSetting();
		} else {
			maxExpirationDays = policy.getMaxExpirationPeriod();
			if (dbDeployment.getExpiredAfter() != null) {
				maxExpirationDays = policy.getMaxExpirationPeriodWithoutSetting();
			}
		}
		int expirationDays = DateUtils.daysBetween(deployment.getExpiredAfter(), new Date(System.currentTimeMillis()));
		// Admins may exceed the maximum. Everyone else is rejected once the day count passes it.
		if (!this.context.getUser().isAdmin() && expirationDays > maxExpirationDays) {
			throw new BadRequestException(this.locale, "invalid.expirationdays", maxExpirationDays);
		}

		// The date is rebuilt as today plus the whole-day count in the default time zone. The
		// result keeps the current time of day, not the time of day of the requested date.
		Calendar instance = Calendar.getInstance();
		instance.add(Calendar.DAY_OF_MONTH, expirationDays);
		deployment.setExpiredAfter(instance.getTime());

	}

	// --------------------------------------------------------------------
	// DELETE methods
	// --------------------------------------------------------------------

	/**
	 * HTTP request to delete an existing deployment
	 * 
	 * @param id ID of deployment to delete
	 * @param hardDelete whether to perform a hard delete (boolean)
	 * @return
	 * @throws DeploymentException
	 */
	@DELETE
	@Path("{id}")
	public Response deleteDeployment(@PathParam("id") String id, @QueryParam("hard") boolean hardDelete)
			throws DeploymentException {

		Trace.in(this.context, this.request, this.uriInfo);
		
		//In case trying to delete resources in a DELETING cloud
		if (deletingCloudValidator.checkDeletingStateByInstanceId(id)) {
			throw new BadRequestException(this.locale, "error.deleting.cloud.operation");
		}
		
		this.deploymentServices.deleteDeployment(id, hardDelete, true);
		Locale locale = this.context.getLocale();
		// The reply confirms the request was accepted, as plain text.
		Response response = Response.ok().type("text/plain")
				.entity(MESSAGES.getString(locale, "accepeted.deployment.delete.request", new Object[] { id }))
				.language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * Returns the virtual servers web service for the specified deployment.
	 * 
	 * @param workloadId
	 * @return
	 * @throws DeploymentException
	 */
	@Path("{workloadId}/virtualServers")
	public DeploymentVirtualServersWebService getVirtualServers(@PathParam("workloadId") String workloadId)
			throws DeploymentException {

		// This sub-resource locator checks that the deployment exists before handing off, so an
		// unknown id fails here.
		Deployment deployment = findDeploymentWithoutDefinition(workloadId);
		return new DeploymentVirtualServersWebService(this.request, this.uriInfo, this.headers, this.securityContext,
				deployment, this.deploymentServices);
	}

	/**
	 * HTTP request to get the deployment definition for the specified deployment. If the dynamicProperties query
	 * parameter is true, only the dynamic deployment properties are returned; if the priority query parameter is true,
	 * only the workload priority is returned.
	 * 
	 * @param workloadId ID of the deployment
	 * @return
	 * @throws DeploymentException
	 */
	@GET
	@Path("{workloadId}/customization")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDeploymentDefinition(@PathParam("workloadId") String workloadId,
			@QueryParam("dynamicProperties") @DefaultValue("false") boolean dynamicProperties,
			@QueryParam("priority") @DefaultValue("false") boolean priority) throws DeploymentException {

		Trace.in(this.context, this.request, this.uriInfo);
		Locale locale = this.context.getLocale();

		Deployment deployment;
		// dynamicProperties takes precedence over priority. Either way only a stand-alone
		// definition holding those properties is returned, not the stored one.
		if (dynamicProperties) {
			//get all the deployment properties when dynamicProperties is set to true
			List<DeploymentProperty> dynamicPropertyList = this.deploymentServices.getDeploymentDynamicProperties(workloadId);
			deployment = new Deployment(new DeploymentDefinition());
			deployment.getDeploymentDefinition().getDeploymentProperties().addAll(dynamicPropertyList);
		} else if (priority) {
			//get only the workload priority when priority is set to true
			DeploymentProperty priorityProperty = this.deploymentServices.getDeploymentPriority(workloadId);
			deployment = new Deployment(new DeploymentDefinition());
			deployment.getDeploymentDefinition().getDeploymentProperties().add(priorityProperty);
		} else {
			deployment = this.deploymentServices.getDeployment(workloadId);
		}
		// Only the full lookup can produce null here, because the other branches always construct
		// a new Deployment.
		if (deployment == null) {
			throw new ResourceNotFoundException(workloadId, locale);
		}
		DeploymentDefinitionResource ddr = new DeploymentDefinitionResource(deployment.getDeploymentDefinition());
		ddr.setDeploymentId(workloadId);
		ddr.setUri(getRequestURI());
		ddr.setLocale(locale);
		Response response = Response.ok().entity(ddr).language(locale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * HTTP request to get the timestamps of a specified deployment.
	 * 
	 * @param workloadId
	 * @return
	 * @throws DeploymentException
	 */
	@GET
	@Path("{workloadId}/timestamps")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDeploymentTimestamps(@PathParam("workloadId") String workloadId) throws DeploymentException {

		Trace.in(this.context, this.request, this.uriInfo);
		// Check the deployment exists first
		// Getting the timestamps does not require the deployment definition, so don't fetch it
		Deployment deployment = findDeploymentWithoutDefinition(workloadId);

		DeploymentsTimestampsResource list = new DeploymentsTimestampsResource();

		// A multi-deployment yields one timestamps entry per member deployment. Any other
		// deployment yields exactly one entry.
		if (deployment instanceof MultiDeployment) {
			MultiDeployment multi = (MultiDeployment) deployment;
			for (Deployment singleDeployment : multi.getDeployments()) {
				list.add(new DeploymentTimestampsResource(singleDeployment.getTimestamps(), singleDeployment.getName()));
			}
		} else {
			list.add(new DeploymentTimestampsResource(deployment.getTimestamps(), deployment.getName()));
		}

		list.setUri(getRequestURI());

		Locale locale = this.context.getLocale();
		Response response = Response.ok().entity(list).language(locale).build();
		Trace.out(response);

		return response;
	}

	/**
	 * Returns the user for the specified username.
	 * 
	 * @param userName
	 * @return
	 */
	private User getUser(String userName) {

		User user = null;
		// An empty name means no user. A non-empty name is trimmed before lookup, but the error
		// message reports it untrimmed.
		if (userName != null && userName.length() > 0) {
			// parameter is a username, get matching user object
			user = this.userServices.getUser(userName.trim());
			if (user == null) {
				throw new BadRequestException(this.locale, "bad.request.exception.user.does.not.exist", userName);
			}
		}
		return user;
	}
}

/*
 * Serves the /projects REST endpoints: project create, read, update and delete, project
 * membership, paged listings of a project's workloads and appliances, and a project's expiration
 * policy. The constructor gets four service objects from the inherited cfs and context, and every
 * handler delegates to them. Most handlers follow one path: Trace.in, read the request locale,
 * call a service, wrap the result in a resource carrying a URI, build a Response tagged with that
 * locale, then Trace.out. Service exceptions are rethrown, wrapped in WebServicesException or
 * turned into BadRequestException, depending on the handler. Creating a project chains three
 * service calls that all read the id the first call leaves on the project.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.DeploymentsResource;
import com.ibm.cfs.api.resources.ExpirationPolicyResource;
import com.ibm.cfs.api.resources.ImagesResource;
import com.ibm.cfs.api.resources.ProjectResource;
import com.ibm.cfs.api.resources.ProjectsResource;
import com.ibm.cfs.api.resources.UserResource;
import com.ibm.cfs.api.resources.UsersResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.app.services.exceptions.ProjectException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Pagination.Order;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/projects")
public class ProjectsWebService extends WebService {

	/**
	 * Used only as an argument to the "parameter.positive" error message when the paging
	 * parameters fail validation.
	 */
	private final static int MAXIMUM_VALUE = Integer.MAX_VALUE;
	private final ProjectServices projectAndTeamServices;
	private final UserServices userServices;
	private RequestLifecycleServices requestLifeServices;
	private final ExpirationPolicyServices expirationPolicyServices;


	/**
	 * Injected by JAX-RS and passed to Trace.in in every handler.
	 */
	@Context
	private Request request;

	/**
	 * JAX-RS injects the URI info, headers and security context, and the superclass takes them.
	 * The services are then fetched for each instance from the inherited cfs using the inherited
	 * context. The constructor declares DeploymentException, so a failing lookup stops the
	 * resource from being built.
	 */
	public ProjectsWebService(@Context UriInfo uriInfo,
			@Context HttpHeaders headers,
			@Context SecurityContext securityContext) throws DeploymentException {
		super(uriInfo, headers, securityContext);
		projectAndTeamServices = cfs.getProjectServices(context);
		userServices = cfs.getUserServices(context);
		requestLifeServices = cfs.getRequestLifecycleService(context);
		expirationPolicyServices = cfs.getExpirationPolicyServices();
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getProjects(
			@QueryParam("user") String userName,
			@QueryParam("role") String userRole,
			@QueryParam("domainId") String domainId ) throws ProjectException {

		Trace.in(context, request, uriInfo);

		Locale locale = context.getLocale();
		List<Project> projects = new ArrayList<Project>();

		try {
			// With no user query parameter, every project is returned and role and domainId are
			// ignored. Otherwise the user name, domainId and role, any of which may be null, go to
			// the service as filters.
			if (userName == null) {
				projects = projectAndTeamServices.getProjects();
			} else {
				projects = projectAndTeamServices.getProjectsForUser(userName, domainId, userRole);
			}

		} catch (ProjectException e) {
			// A ProjectException is rethrown unchanged so its own handling applies. Any other
			// failure is wrapped in WebServicesException with the request locale.
			throw e;
		} catch (Exception e) {
			throw new WebServicesException(e, locale);
		}

		ProjectsResource projectsResource = new ProjectsResource(projects);
		projectsResource.setUri(getRequestURI());

		Response response = Response.ok()
				.entity(projectsResource)
				.language(locale)
				.build();
		Trace.out(response);

		return response;
	}

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createProject(ProjectResource pr) throws ProjectException {
		//////////////////////////////////////////////////////////////
		// Create a new project
		//////////////////////////////////////////////////////////////

		Trace.in(context, request, uriInfo, pr);

		Locale locale = context.getLocale();

		// create a new project
		Project project = pr.getBaseObject();
		// The calls below read project.getId() from the same object after this call, so they
		// depend on it having an id once createProject returns. If a later step fails, the steps
		// already done are not undone here.
		projectAndTeamServices.createProject(project);

		//Create cleanup action
		requestLifeServices.createLifecycleActions("PROJECT", project.getId());

		//create default expiration policy
		expirationPolicyServices.createDefaultExpirationPolicy(project.getId(), "project");

		// Builds the new project's URI from the request URI. For example, a request URI ending in
		// /projects and id 42 give /projects/42, which becomes both the Location header and the
		// URI in the returned entity.
		pr.setUri(getRequestURI() + "/" + project.getId());

		// build response
		Response response = Response.created(URI.create(pr.getUri()))
				.entity(pr).language(locale)
				.build();
		Trace.out(response);

		return response;
	}

	@GET
	@Path("{projectId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getProjectById( @PathParam("projectId") String projectId) {

		//////////////////////////////////////////////////////////////
		// Gets the project matching projectId
		//////////////////////////////////////////////////////////////

		Trace.in(context, request, uriInfo);

		Locale locale = context.getLocale();
		Project project = null;
		try {
			// Any exception from the lookup is wrapped in WebServicesException. A null result
			// means no such project and is handled just below.
			project = projectAndTeamServices.getProjectByID(projectId);
		} catch (Exception e) {
			throw new WebServicesException(e, locale);
		}

		if(project == null) {
			throw new ResourceNotFoundException(projectId, locale);
		}

		ProjectResource pr = new ProjectResource(project);
		pr.setUri(getRequestURI());

		Response response = Response.ok()
				.entity(pr)
				.language(locale)
				.build();

		Trace.out(response);

		return response;
	}

	@PUT
	@Path("{projectId}")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response updateProject(@PathParam("projectId") String projectId, ProjectResource pr) {

		//////////////////////////////////////////////////////////////
		// Update the project and its members with a new status
		//////////////////////////////////////////////////////////////

		Trace.in(context, request, uriInfo, pr);

		Locale locale = context.getLocale();
		// A missing body gets a 400 response built here, and no service is called.
		if (pr == null) {
			Response response = Response.status(Status.BAD_REQUEST).language(locale).build();
			Trace.out(response);
			return response;
		}

		try {
			// The id from the path overrides any id in the body, so the path alone selects which
			// project is updated.
			pr.getBaseObject().setId(projectId);
			projectAndTeamServices.updateProjectAndMembers(pr.getBaseObject());
		} catch (ProjectException e) {
			// Service failures are reported as a bad request under the "error.updating.project"
			// key, with the service's localized message as the detail.
			throw new BadRequestException(locale, "error.updating.project", e.getLocalizedMessage(locale));
		}

		ProjectResource projectResource = new ProjectResource(projectAndTeamServices.getProjectByID(projectId));
		projectResource.setUri(getRequestURI());

		// The success response has a 200 status and no entity.
		Response response = Response.ok()
				.language(locale)
				.build();
		Trace.out(response);

		return response;
	}

	@DELETE
	@Path("{projectId}")
	public Response deleteProject(@PathParam("projectId") String projectId) throws ProjectException {

		//////////////////////////////////////////////////////////////
		// Deletes the project matching projectId.
		//////////////////////////////////////////////////////////////

		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();

		// delete a project
		projectAndTeamServices.deleteProject(projectId);

		// Uses the same "PROJECT" kind that createProject passes when it creates lifecycle
		// actions, so this cleans up the actions made at creation. It runs only when deleteProject
		// does not throw.
		requestLifeServices.cleanLifecycleActions("PROJECT", projectId);

		Response response = Response.ok()
				.language(locale)
				.build();
		Trace.out(response);

		return response;
	}

	@GET
	@Path("{projectId}/users")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUsers( @PathParam("projectId") String projectId) {

		//////////////////////////////////////////////////////////////
		// Get users that are part of the project
		//////////////////////////////////////////////////////////////

		Trace.in(context, request, uriInfo);

		Locale locale = context.getLocale();
		Project project = null;
		try {
			// The project is looked up first, so an unknown id gives ResourceNotFoundException
			// before any member is read.
			project = projectAndTeamServices.getProjectByID(projectId);
		} catch (Exception e) {
			throw new WebServicesException(e, locale);
		}

		if(project == null) {
			throw new ResourceNotFoundException(projectId, locale);
		}

		List<User> members = project.getMembers();
		List <User> users = new ArrayList<User>();
		// Each member entry supplies a username and a project role. The full user record comes
		// from userServices, and its role is replaced with the member's role in this project. The
		// list therefore shows project roles, not the users' own roles.
		for(User member : members) {
			User u = userServices.getUser(member.getUsername());
			u.setRole(member.getRole());
			users.add(u);
		}
		UsersResource usersResource = new UsersResource(users);
		usersResource.setLocale(locale);
		// The collection URI is built from the base URI plus "/users", not from this project's
		// path.
		usersResource.setUri(getBaseUri() + "/users");

		Response response = Response.ok()
				.entity(usersResource)
				.language(locale)
				.build();
		Trace.out(response);

		return response;
	}

	@POST
	@Path("{projectId}/users")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response addUser(@PathParam("projectId") String projectId, @QueryParam("requestOnly") boolean requestOnly, UserResource user) throws NotificationException {

		//////////////////////////////////////////////////////////////
		// Add a user to a project.
		//////////////////////////////////////////////////////////////
		Trace.in(context, request, uriInfo, user);

		Locale locale = context.getLocale();

		// Two checks run before anything changes: the body must name a user, and that user must
		// exist. Both failures are reported as bad requests.
		String username = user.getBaseObject().getUsername();
		if (username == null) {
			throw new BadRequestException(locale, "no.username.specified");
		}
		if (!userServices.userExists(username)) {
			throw new BadRequestException(locale, "user.does.not.exist", username);
		}

		// In request-only mode the user is not added. The service records an access request, and
		// the reply is a 200 with a localized plain-text success message instead of JSON.
		if (requestOnly) { //request access to join this project

			try {
				projectAndTeamServices.requestProjectAccess(username, projectId);
			} catch (ProjectException e) {
				throw new BadRequestException(e.getLocalizedMessage(locale));
			}
			Response response = Response.ok()
					.type(MediaType.TEXT_PLAIN)
					.entity( MESSAGES.getString(locale, "success.project"))
					.language(locale)
					.build();
			Trace.out(response);
			return response;

		} // end of requesting access

		else { //directly add user to this project

			// A project member can never be given the ADMIN role. This check applies only when
			// adding directly, because a request-only call carries no role.
			if(user.getBaseObject().getRole() == Role.ADMIN) {
				throw new BadRequestException(locale, "cannot.add.role.to.project", Role.ADMIN.name());
			}
			try {
				projectAndTeamServices.addUserToProject(username, projectId, user.getBaseObject().getRole());
			}catch (ProjectException e){
				throw new WebServicesException(e.getLocalizedMessage(locale), e, locale);
			}

			// Returns 201 with a Location header of the request URI plus "/" and the username. No
			// entity is sent.
			Response response = Response.created(URI.create(getRequestURI()+"/" + username))
					.language(locale)
					.build();
			Trace.out(response);

			return response;
		}
	}

	@PUT
	@Path("{projectId}/users/{username}")
	public Response updateUserRole(@PathParam("projectId") String projectId, @PathParam("username") String username, UserResource user) throws ProjectException {

		//////////////////////////////////////////////////////////////
		// Update a user in a project
		//////////////////////////////////////////////////////////////

		Trace.in(context, request, uriInfo, user);

		Locale locale = context.getLocale();

		// The username is taken from the path, and the body is used only for the new role. An
		// unknown user gives ResourceNotFoundException, not a bad request.
		if (!userServices.userExists(username)) {
			throw new ResourceNotFoundException(username, locale);
		}
		// Applies the same ADMIN restriction as addUser, with the same message key.
		if(user.getBaseObject().getRole() == Role.ADMIN) {
			throw new BadRequestException(locale, "cannot.add.role.to.project", Role.ADMIN.name());
		}
		projectAndTeamServices.updateProjectUserRole(projectId, username, user.getBaseObject().getRole());

		Response response = Response.ok()
				.language(locale)
				.build();

		Trace.out(response);

		return response;
	}

	@DELETE
	@Path("{projectId}/users/{username}")
	public Response removeUser(@PathParam("projectId") String projectId, @PathParam("username") String username) throws ProjectException {

		//////////////////////////////////////////////////////////////
		// Remove a user from a project.
		//////////////////////////////////////////////////////////////
		Trace.in(context, request, uriInfo);

		Locale locale = context.getLocale();

		// The user's existence is not checked here, so the outcome for an unknown user or project
		// depends on removeUserFromProject. Unlike the other handlers, this one returns without
		// calling Trace.out.
		projectAndTeamServices.removeUserFromProject(username, projectId);

		return Response.ok()
				.language(locale)
				.build();
	}

	@GET
	@Path("{projectId}/workloads")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getDeployments( @PathParam("projectId") String projectId,
			@DefaultValue ("0") @QueryParam("start") int start,
			@DefaultValue ("0") @QueryParam("count") int count,
			@DefaultValue ("EXECUTION_DATE") @QueryParam("sortBy") String sortBy,
			@DefaultValue ("desc") @QueryParam("order") String orderDirection,
			@DefaultValue ("*") @QueryParam("architecture") String architectureFilter,
			@DefaultValue ("*") @QueryParam("cloudGroupId") String cloudGroupFilter,
			@DefaultValue ("false") @QueryParam("includeHidden") boolean includeHide,
			@DefaultValue ("*") @QueryParam("owner") String ownerFilter) {

		Trace.in(context, request, uriInfo);

		// Pagination.isValid checks the start and count pair first. An invalid pair fails with a
		// message that includes both values and MAXIMUM_VALUE.
		if (!Pagination.isValid(start, count)) {
			throw new BadRequestException(locale, "parameter.positive", start, count, MAXIMUM_VALUE);
		}

		Deployment.Attribute sortByAttribute = null;
		Order SortDirection;

		//get sortByAttribute or throw exception
		try {
			// The sortBy value is upper-cased before the enum lookup, so "execution_date" resolves
			// to EXECUTION_DATE. A name with no matching attribute becomes a bad request.
			sortByAttribute = Deployment.Attribute.valueOf(sortBy.toUpperCase());
			SortDirection = null;
		} catch (IllegalArgumentException e) { //deployment does not have a matching attribute
			throw new BadRequestException(locale, "sortBy.does.not.exist", sortBy);
		}

		//get sort criteria or throw exception
		try {
			// The order value is also upper-cased, so the default "desc" resolves to Order.DESC.
			// Any other unknown word is rejected.
			SortDirection = Order.valueOf(orderDirection.toUpperCase());
		} catch (IllegalArgumentException e) { //unknown sort order
			throw new BadRequestException(locale, "invalid.sort.criteria", orderDirection);
		}

		// Build filter
		Pagination pagination = new Pagination(start, count, SortDirection, sortByAttribute);
		// The architecture, cloud group and owner filters are always added, with "*" as their
		// default value. The HIDDEN filter with "0" is added only when includeHidden is false, so
		// hidden workloads appear only when the caller asks for them.
		pagination.addFilter(Deployment.Attribute.ARCHITECTURE, architectureFilter);
		if (!includeHide) {
			pagination.addFilter(Deployment.Attribute.HIDDEN, "0");
		}
		pagination.addFilter(Deployment.Attribute.CLOUDGROUPID, cloudGroupFilter);
		pagination.addFilter(Deployment.Attribute.OWNER, ownerFilter);

		List<Deployment> deployments =  projectAndTeamServices.getDeploymentsInProject(projectId, pagination);

		DeploymentsResource deploymentsResource = new DeploymentsResource(deployments);
		// The total is read from the same Pagination object after the service call, so this read
		// has to stay after getDeploymentsInProject.
		deploymentsResource.setTotal(pagination.getTotal());

		String deploymentsURI = getBaseUri() + "/workloads";

		deploymentsResource.setUri(deploymentsURI);

		// Takes the request locale from the context at this point, and uses it for both the
		// resource and the response language.
		Locale requestLocale = context.getLocale();
		deploymentsResource.setLocale(requestLocale);

		Response response = Response.ok()
				.entity(deploymentsResource)
				.language(requestLocale)
				.build();

		Trace.out(response);

		return response;
	}

	@GET
	@Path("{projectId}/appliances")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getImages(@PathParam("projectId") String projectId,
			@DefaultValue ("0") @QueryParam("start") int start,
			@DefaultValue ("0") @QueryParam("count") int count,
			@DefaultValue ("CHANGEDDATE") @QueryParam("sortBy") String sortBy,
			@DefaultValue ("desc") @QueryParam("order") String orderDirection,
			@DefaultValue ("*") @QueryParam("architecture") String architectureFilter,
			@DefaultValue ("*") @QueryParam("cloudGroupId") String cloudGroupFilter,
			@DefaultValue ("*") @QueryParam("isMaster") String masterImageFilter){

		Trace.in(context, request, uriInfo);

		Locale locale = context.getLocale();

		// Same validation as the workloads listing, but this handler reads the locale from the
		// context first.
		if (!Pagination.isValid(start, count)) {
			throw new BadRequestException(locale, "parameter.positive", start, count, MAXIMUM_VALUE);
		}

		Image.Attribute sortByAttribute = null;
		Order SortDirection;

		//get sortByAttribute or throw exception
		try {
			// For example, the default "CHANGEDDATE" resolves to Image.Attribute.CHANGEDDATE. A
			// name with no matching image attribute becomes a bad request.
			sortByAttribute = Image.Attribute.valueOf(sortBy.toUpperCase());
			SortDirection = null;
		} catch (IllegalArgumentException e) { //image does not have a matching attribute
			throw new BadRequestException(locale, "sortBy.does.not.exist", sortBy);
		}

		//get sort criteria or throw exception
		try {
			// The sort order is upper-cased and resolved exactly as in getDeployments.
			SortDirection = Order.valueOf(orderDirection.toUpperCase());
		} catch (IllegalArgumentException e) { //unknown sort order
			throw new BadRequestException(locale, "invalid.sort.criteria", orderDirection);
		}

		// Build filter
		Pagination pagination = new Pagination(start, count, SortDirection, sortByAttribute);
		// All three filters are always added, each with "*" as its default. Unlike workloads,
		// appliances have no hidden filter.
		pagination.addFilter(Image.Attribute.ARCHITECTURE, architectureFilter);
		pagination.addFilter(Image.Attribute.CLOUDGROUPID, cloudGroupFilter);
		pagination.addFilter(Image.Attribute.ISMASTER, masterImageFilter);

		List<Image> images = projectAndTeamServices.getImagesInProject(projectId, pagination);

		ImagesResource imagesResource = new ImagesResource(images);
		imagesResource.setLocale(locale);
		// The total is read from the Pagination after getImagesInProject, as in the workloads
		// listing.
		imagesResource.setTotal(pagination.getTotal());

		String imagesURI = getBaseUri() + "/appliances";

		imagesResource.setUri(imagesURI);

		Response response = Response.ok()
				.entity(imagesResource)
				.language(locale)
				.build();

		Trace.out(response);

		return response;
	}

	@GET
	@Path("{id}/expirationPolicy")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getProjectExpirationPolicy(@PathParam ("id") String id) {
		Trace.in(context, request, uriInfo);

		// The path parameter is named id rather than projectId, but it is used as a project id to
		// look up that project's policy.
		ExpirationPolicy policy = expirationPolicyServices.getExpirationPolicyByProjectId(id);

		Response response ;
		if (policy != null) {
			ExpirationPolicyResource resource = new ExpirationPolicyResource(policy);
			resource.setUri(getRequestURI());
			response = Response.ok()
					.entity(resource)
					.language(locale)
					.build();
			Trace.out(response);
			return response;
		} else { // No assigned policy
			// A project with no policy gives ResourceDoesNotExistException, and no response is
			// built.
			throw new ResourceDoesNotExistException(id, locale);
		}
	}
}

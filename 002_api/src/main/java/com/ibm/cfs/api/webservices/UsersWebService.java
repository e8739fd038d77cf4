/*
 * Serves JSON create, read, update and delete endpoints for users under /users. The constructor
 * resolves the user and login services once per instance, and each handler delegates to
 * UserServices, turning null results into 404 and false results into WebServicesException. getUser
 * lowercases the name when the login authenticator treats names case-insensitively. createUser
 * refuses under LDAP login, for the system user's name and for existing names, and answers 201
 * with a Location built from the request URI. updateUser takes the username from the path and
 * changes the password only when both old and new are given and the old one authenticates.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.UserResource;
import com.ibm.cfs.api.resources.UsersResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.LoginServices;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.DomainException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.services.auth.ApplicationAuthentication;

import java.net.URI;
import java.util.Collection;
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
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/users")
public class UsersWebService extends WebService
{
	private final UserServices userServices;
	private final LoginServices loginService;
	@Context private Request request;

	public UsersWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext)
	{
		super(uriInfo, headers, securityContext);
		userServices = cfs.getUserServices(context);
		loginService = cfs.getLoginService();
	}

	/**
	 * The admin flag and domainId, which is null when absent, are passed straight to the service.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllUsers(@DefaultValue("false") @QueryParam("admin") boolean admin,
			@QueryParam("domainId") String domainId) throws UserException, DomainException
	{
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		Collection<User> users = userServices.getUsers(admin, domainId);
		UsersResource usersResource = new UsersResource(users);
		// UTF8 is inherited from WebService and sets the charset of the response body.
		usersResource.setCharset(UTF8);
		usersResource.setUri(getRequestURI());
		Response response = Response.ok().entity(usersResource).language(locale).build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path("{user}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUser(@PathParam("user") String user)
	{
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		// With a case-insensitive authenticator, a request for "Alice" looks up "alice", and a 404
		// then names "alice".
		if(!getLoginAuthenticator(loginService, user).isUserNameCaseSensitive()){
			user = user.toLowerCase();
		}
		User u = userServices.getUser(user);
		if (u == null)
		{
			throw new ResourceNotFoundException(user, locale);
		}
		else
		{
			UserResource resource = new UserResource(u);
			resource.setCharset(UTF8);
			resource.setUri(getRequestURI());
			Response response = Response.ok().entity(resource).language(locale).build();
			Trace.out(response);
			return response;
		}
	}

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createUser(UserResource ur) throws UserException
	{
		Trace.in(context, request, uriInfo, ur);
		Locale locale = context.getLocale();
		User user = ur.getBaseObject();
		// The login scheme is checked first, so under LDAP even an existing or system user name
		// gets the LDAP error.
		Authenticator.AuthenticationScheme type = ApplicationAuthentication.getLoginScheme();
		if (type.equals(Authenticator.AuthenticationScheme.LDAP))
		{
			throw new BadRequestException(locale, "user.auth.ldap", user.getUsername());
		}
		else if (CFSContext.SYSTEM_USER.getUsername().equals(user.getUsername()))
		{
			throw new BadRequestException(locale, "system.user.no.permission.to.create", user.getUsername(), ProductInfo.getInstance().getShortname());
		}
		else if (userServices.userExists(user.getUsername()))
		{
			throw new BadRequestException(locale, "user.already.exists", user.getUsername());
		}
		else
		{
			// A false result from addUser, rather than an exception, is turned into a
			// WebServicesException.
			if (!userServices.addUser(user))
			{
				throw new WebServicesException(locale, "user.unable.to.add", user.getUsername());
			}
			else
			{
				// The echoed resource uses the request context's charset, not the UTF8 constant
				// used by the GET handlers.
				ur.setCharset(context.getCharset());
				// The id is URL-encoded so it forms a single path segment, which is appended as
				// request URI + "/" + id to give both the resource's uri and the Location header.
				String id = ur.getURLEncodedId(ur.getId());
				ur.setUri(new StringBuilder(String.valueOf(getRequestURI())).append("/").append(id).toString());
				Response response = Response.created(URI.create(ur.getUri())).entity(ur).language(locale).build();
				Trace.out(response);
				return response;
			}
		}
	}

	@PUT
	@Path("{user}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateUser(@PathParam("user") String user, UserResource ur) throws UserException
	{
		Trace.in(context, request, uriInfo, ur);
		Locale locale = context.getLocale();
		User u = ur.getBaseObject();
		// The path value overwrites any username sent in the body, so the path decides which user
		// is updated.
		u.setUsername(user);
		// A password change starts if either the old or new password is non-empty; both must then
		// be present, so old "x" with an empty new password gives a 400.
		if ((!"".equals(u.getOldPassword()) && u.getOldPassword() != null) || ((!"".equals(u.getPassword()) && u.getPassword() != null)))
		{
			if ("".equals(u.getOldPassword()) || u.getOldPassword() == null || "".equals(u.getPassword()) || u.getPassword() == null)
			{
				// Both must exist
				throw new BadRequestException(locale, "user.password.change.failed", user);
			}
			// The authenticator is given the cloud access service and the IaaS gateway id, which
			// stays null when there is no cloud manager or gateway.
			PrincipalPasswordAuthenticator authenticator = getLoginAuthenticator(loginService, user);
			String iaasGatewayId = null;
			if(cfs.getCloudManager() != null && cfs.getCloudManager().getIaasGateway() != null)
			{
				iaasGatewayId = cfs.getCloudManager().getIaasGateway().getId();
			}
			authenticator.setCloudAccessService(cfs.getCloudAccessService(), iaasGatewayId);
			// The old password must authenticate for this user; a failure uses the same 400
			// message as a missing field.
			boolean exist = authenticator.authenticate(user, u.getOldPassword());
			if (!exist)
			{
				throw new BadRequestException(locale, "user.password.change.failed", user);
			}
		}
		else
		{
			// When neither password is given, the new password is cleared before the update.
			u.setPassword(null);
		}

		// Did we succeed doing the update
		if (!userServices.updateUser(u))
		{
			throw new WebServicesException(locale, "user.update.failed", u.getUsername());
		}
		else
		{
			// A successful update returns 200 with no body.
			Response response = Response.ok().language(locale).build();
			Trace.out(response);
			return response;
		}
	}

	@DELETE
	@Path("{user}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteUser(@PathParam("user") String user) throws UserException
	{
		// The path value goes to deleteUser as it is, with none of the lowercasing that getUser
		// applies.
		Trace.in(context, request, uriInfo);
		Locale locale = context.getLocale();
		// Did we succeed deleting the user.
		if (!userServices.deleteUser(user))
		{
			throw new WebServicesException(locale, "user.delete.failed", user);
		}
		else
		{
			Response response = Response.ok().language(locale).build();
			Trace.out(response);
			return response;
		}
	}
}

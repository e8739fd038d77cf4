/*
 * Exposes an admin-only REST proxy that forwards GET, PUT, POST and DELETE calls on any sub-path
 * to OpenStack through OpenStackMgmtServices, which is looked up once per resource instance in the
 * constructor. Each handler first rejects non-admin users, then splits the path into cloud id,
 * service and resource URI with the nested helper. It builds an OpenStackAdminAPIRequest with the
 * builder and hands it to the matching service call. A not-supported failure becomes a bad
 * request, while other OpenStackMgmtException failures propagate. POSTs whose resource URI ends in
 * "images" go through an image-upload path and answer 201 Created with a Location instead of 200.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.utils.OpenStackImageRequest;
import com.ibm.cfs.api.utils.OpenStackUtils;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.OpenStackMgmtServices;
import com.ibm.cfs.app.services.exceptions.OpenStackMgmtException;
import com.ibm.cfs.app.services.exceptions.OpenStackMgmtNotSupportException;
import com.ibm.cfs.util.api.OpenStackAdminAPIRequest;
import com.ibm.cfs.util.nls.LocalizableException;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/")
public class OpenStackMgmtWebService extends WebService {

	/**
	 * Injected per request and passed to Trace.in; each handler traces before declaring its local
	 * variable of the same name, so tracing sees this injected field.
	 */
	@Context
	private Request request;

	/**
	 * Suffix that marks an image upload; proxyPost and requestDispatch both test it, so they must
	 * agree on which requests take the image path.
	 */
	private static final String OPENSTACK_URL_PATTERN_IMAGES = "images";

	private OpenStackMgmtServices openStackMgmtServices = null;

	public OpenStackMgmtWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers,
			@Context SecurityContext securityContext) throws OpenStackMgmtException {
		super(uriInfo, headers, securityContext);

		// context is set up by the superclass constructor, so this lookup has to follow the super
		// call.
		openStackMgmtServices = cfs.getOpenStackMgmtServcies(context);
	}

	/**
	 * The "{path: .+}" template matches any non-empty sub-path, so every admin OpenStack call of
	 * this verb lands here regardless of depth.
	 */
	@GET
	@Path("{path: .+}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response proxyGet() throws OpenStackMgmtException {
		Trace.in(context, request, uriInfo);
		String resp = null;
		Response response = null;

		// The admin check runs before path parsing, so a non-admin caller gets UNAUTHORIZED even
		// when the path is malformed.
		if (!context.getUser().isAdmin()) {
			throw new WebServicesException(Response.Status.UNAUTHORIZED, locale,
					"exception.unauthorized.admin.user.required");
		}

		OpenStackAdminRequestUriInfo requestUriInfo = new OpenStackAdminRequestUriInfo(locale, uriInfo);
		String service = requestUriInfo.getService();
		String cloudId = requestUriInfo.getCloudId();
		String resourceURI = requestUriInfo.getResourceURI();

		String authority = uriInfo.getRequestUri().getAuthority();
		String scheme = uriInfo.getRequestUri().getScheme();

		OpenStackAdminAPIRequest request = OpenStackAdminAPIRequest.getBuilder().cloudId(cloudId).service(service)
				.resourceURI(resourceURI).authority(authority).scheme(scheme).buildRequest();

		try {
			resp = openStackMgmtServices.performOpenStackGet(request);
		} catch (OpenStackMgmtNotSupportException e) {
			throw new BadRequestException(locale, "error.openstack.operation.failed", e.getDetailedMessage(locale),
					e.getExplanation(locale), e.getResponse(locale));
		}

		// The string from the service is returned unchanged as the 200 body, tagged with the
		// caller's locale.
		response = Response.ok(resp).language(locale).build();

		Trace.out(response);
		return response;

	}

	@PUT
	@Path("{path: .+}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response proxyUpdate(InputStream inputStream) throws OpenStackMgmtException {
		Trace.in(context, request, uriInfo, "");
		String resp = null;
		Response response = null;

		if (!context.getUser().isAdmin()) {
			throw new WebServicesException(Response.Status.UNAUTHORIZED, locale,
					"exception.unauthorized.admin.user.required");
		}

		OpenStackAdminRequestUriInfo requestUriInfo = new OpenStackAdminRequestUriInfo(locale, uriInfo);
		String service = requestUriInfo.getService();
		String cloudId = requestUriInfo.getCloudId();
		String resourceURI = requestUriInfo.getResourceURI();

		String authority = uriInfo.getRequestUri().getAuthority();
		String scheme = uriInfo.getRequestUri().getScheme();

		// Same shape as the GET request plus the raw JSON body stream; buildPutRequest is used
		// instead of buildRequest.
		OpenStackAdminAPIRequest request = OpenStackAdminAPIRequest.getBuilder().cloudId(cloudId).service(service)
				.resourceURI(resourceURI).authority(authority).scheme(scheme).inputStream(inputStream)
				.buildPutRequest();

		try {
			resp = openStackMgmtServices.performOpenStackPut(request);
		} catch (OpenStackMgmtNotSupportException e) {
			throw new BadRequestException(locale, "error.openstack.operation.failed", e.getDetailedMessage(locale),
					e.getExplanation(locale), e.getResponse(locale));
		}

		response = Response.ok(resp).language(locale).build();

		Trace.out(response);
		return response;

	}

	@POST
	@Path("{path: .+}")
	@Consumes({ MediaType.APPLICATION_OCTET_STREAM, MediaType.APPLICATION_JSON, MediaType.MULTIPART_FORM_DATA })
	@Produces(MediaType.APPLICATION_JSON)
	public Response proxyPost(InputStream inputStream) throws OpenStackMgmtException {
		Trace.in(context, request, uriInfo, "");
		String resp = null;
		Response response = null;

		if (!context.getUser().isAdmin()) {
			throw new WebServicesException(Response.Status.UNAUTHORIZED, locale,
					"exception.unauthorized.admin.user.required");
		}

		OpenStackAdminRequestUriInfo requestUriInfo = new OpenStackAdminRequestUriInfo(locale, uriInfo);
		String service = requestUriInfo.getService();
		String cloudId = requestUriInfo.getCloudId();
		String resourceURI = requestUriInfo.getResourceURI();

		// No authority is read here, because requestDispatch takes it from uriInfo itself for both
		// of its branches.
		String scheme = uriInfo.getRequestUri().getScheme();

		try {
			resp = requestDispatch(service, resourceURI, inputStream, cloudId, scheme);
		} catch (OpenStackMgmtNotSupportException e) {
			throw new BadRequestException(locale, "error.openstack.operation.failed", e.getDetailedMessage(locale),
					e.getExplanation(locale), e.getResponse(locale));
		}
		// For image uploads the service result is appended as the last path segment of the
		// Location, so it is treated as the new image's id; e.g. result "abc" gives the mapped
		// images URL followed by "/abc". The body is then a plain-text localized success message
		// rather than the service result.
		if (resourceURI.endsWith(OPENSTACK_URL_PATTERN_IMAGES)) {
			String newResourcePrefix = OpenStackUtils.adminUrltoapiUrl(getRequestURI(), OPENSTACK_URL_PATTERN_IMAGES)
					+ "/" + resp;
			response = Response.created(URI.create(newResourcePrefix)).type(MediaType.TEXT_PLAIN)
					.entity(MESSAGES.getString(locale, "success")).language(locale).build();
		} else {
			response = Response.ok(resp).language(locale).build();
		}

		Trace.out(response);
		return response;
	}

	/**
	 * Picks the image or generic POST builder by the same "images" suffix test as proxyPost and
	 * returns the service's string result.
	 */
	private String requestDispatch(String service, String resourceURI, InputStream inputStream, String cloudId,
			String scheme) throws OpenStackMgmtException, OpenStackMgmtNotSupportException {
		String resp = null;

		MultivaluedMap<String, String> headers = this.headers.getRequestHeaders();
		if (resourceURI.endsWith(OPENSTACK_URL_PATTERN_IMAGES)) {
			OpenStackImageRequest imageRequest = null;
			try {
				// Wraps the upload in OpenStackImageRequest, whose stream, headers and image name
				// then replace the raw stream and request headers in the built request.
				imageRequest = new OpenStackImageRequest(inputStream, this.headers);
			} catch (Exception e) {
				// Construction failures become OpenStackMgmtException with three message
				// arguments: a LocalizableException keeps its localized message, explanation and
				// response, while any other exception supplies getMessage() and two empty strings.
				if (e instanceof LocalizableException) {
					LocalizableException le = (LocalizableException) e;
					throw new OpenStackMgmtException(MESSAGES, "error.openstack.operation.failed",
							new Object[] { le.getLocalizedMessage(locale), le.getExplanation(locale),
									le.getResponse(locale) });
				} else {
					throw new OpenStackMgmtException(MESSAGES, "error.openstack.operation.failed",
							new Object[] { e.getMessage(), "", "" });
				}
			}

			OpenStackAdminAPIRequest request = OpenStackAdminAPIRequest.getBuilder().cloudId(cloudId).service(service)
					.resourceURI(resourceURI).authority(uriInfo.getRequestUri().getAuthority()).scheme(scheme)
					.inputStream(imageRequest.getInputStream()).headers(imageRequest.getHeaders())
					.imageName(imageRequest.getImageName()).buildPostImageRequest();

			resp = openStackMgmtServices.performOpenStackPostImage(request);
			// complete() is reached only after performOpenStackPostImage returns normally.
			imageRequest.complete();
		} else {
			// Non-image POSTs forward the caller's stream and the full set of incoming request
			// headers untouched.
			OpenStackAdminAPIRequest request = OpenStackAdminAPIRequest.getBuilder().cloudId(cloudId).service(service)
					.resourceURI(resourceURI).authority(uriInfo.getRequestUri().getAuthority()).scheme(scheme)
					.inputStream(inputStream).headers(headers).buildPostRequest();

			resp = openStackMgmtServices.performOpenStackPost(request);
		}

		return resp;
	}

	@DELETE
	@Path("{path: .+}")
	@Consumes({ MediaType.APPLICATION_JSON })
	@Produces(MediaType.APPLICATION_JSON)
	public Response proxyDelete() throws OpenStackMgmtException {
		Trace.in(context, request, uriInfo);
		String resp = null;
		Response response = null;

		if (!context.getUser().isAdmin()) {
			throw new WebServicesException(Response.Status.UNAUTHORIZED, locale,
					"exception.unauthorized.admin.user.required");
		}

		OpenStackAdminRequestUriInfo requestUriInfo = new OpenStackAdminRequestUriInfo(locale, uriInfo);
		String service = requestUriInfo.getService();
		String cloudId = requestUriInfo.getCloudId();
		String resourceURI = requestUriInfo.getResourceURI();

		String authority = uriInfo.getRequestUri().getAuthority();
		String scheme = uriInfo.getRequestUri().getScheme();

		// Built like the GET request, without a body, before performOpenStackDelete is called.
		OpenStackAdminAPIRequest request = OpenStackAdminAPIRequest.getBuilder().cloudId(cloudId).service(service)
				.resourceURI(resourceURI).authority(authority).scheme(scheme).buildRequest();

		try {
			resp = openStackMgmtServices.performOpenStackDelete(request);
		} catch (OpenStackMgmtNotSupportException e) {
			throw new BadRequestException(locale, "error.openstack.operation.failed", e.getDetailedMessage(locale),
					e.getExplanation(locale), e.getResponse(locale));
		}

		response = Response.ok(resp).language(locale).build();

		Trace.out(response);
		return response;

	}

	/**
	 * Splits the request path into cloud id (first segment), service (second segment) and resource
	 * URI (everything after the service, including its leading slash).
	 */
	private static class OpenStackAdminRequestUriInfo {

		private String cloudId;
		private String service;
		private String resourceURI;

		public OpenStackAdminRequestUriInfo(Locale locale, UriInfo uriInfo) {
			List<PathSegment> pathSegments = uriInfo.getPathSegments();
			// At least three segments are required: cloud id, service and one or more resource
			// segments; shorter paths fail with a 400 before any index is read.
			if (pathSegments.size() < 3) {
				throw new BadRequestException(locale, "error.operation.not.support");
			}
			String cloudId = pathSegments.get(0).getPath();
			String service = pathSegments.get(1).getPath();

			// drop the cloud id and service segments, keeping the leading '/'
			String resourcePath = uriInfo.getPath();
			// E.g. path "cloud1/compute/v2/servers": the first cut gives "compute/v2/servers", and
			// the second cut at its first '/' gives "/v2/servers".
			String afterService = resourcePath.substring(resourcePath.indexOf('/') + 1);
			String resourceURI = afterService.substring(afterService.indexOf('/'));

			this.cloudId = cloudId;
			this.service = service;
			this.resourceURI = resourceURI;
		}

		public String getCloudId() {
			return cloudId;
		}

		public String getService() {
			return service;
		}

		public String getResourceURI() {
			return resourceURI;
		}

	}

}

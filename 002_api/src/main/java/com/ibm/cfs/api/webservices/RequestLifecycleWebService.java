/*
 * Serves the /requests REST resource: paged listing, single lookup, state changes, comments,
 * parameters, per-owner lifecycle handler switches, CSV export and bulk deletion of lifecycle
 * requests. Each endpoint checks and converts its query, path or body input, throws a localized
 * bad-request or not-found exception on invalid input, and hands the work to
 * RequestLifecycleServices. The endpoints share the pattern Trace.in, work, build a Response,
 * Trace.out. Lookups by id go through findRequest, and user filters go through getUser. The export
 * and delete endpoints parse their time window and state list with the same rules.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.CommentsResource;
import com.ibm.cfs.api.resources.RequestHandlerSetResource;
import com.ibm.cfs.api.resources.RequestHandlerSetsResource;
import com.ibm.cfs.api.resources.RequestParametersResource;
import com.ibm.cfs.api.resources.RequestResource;
import com.ibm.cfs.api.resources.RequestsResource;
import com.ibm.cfs.api.resources.Resource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ExportException;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.requests.Comment;
import com.ibm.cfs.core.resources.requests.DefaultRequest;
import com.ibm.cfs.core.resources.requests.RequestHandler;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.core.resources.requests.State;
import com.ibm.cfs.util.CSVUtils;
import com.ibm.cfs.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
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

@Path("/requests")
public class RequestLifecycleWebService extends WebService {
    /**
     * Used only as the upper bound placed into the "parameter.positive" error message when the
     * start/count pair fails validation.
     */
    private static final int MAXIMUM_VALUE = Integer.MAX_VALUE;

    /**
     * Instance field initializers run after the superclass constructor returns, so cfs and context
     * set up by WebService are already available here.
     */
    private RequestLifecycleServices requestLifecycleService = cfs.getRequestLifecycleService(context);

    private ProjectServices projectService;

    private final UserServices userServices = cfs.getUserServices(context);

    @Context
    private Request request;
    
    private CloudManager cloudManager =cfs.getCloudManager();;

    private static final String FILENAME_PREFIX = "requests_";
    

    public RequestLifecycleWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers,
            @Context SecurityContext securityContext) {
        super(uriInfo, headers, securityContext);
        // Set in the constructor body, after super(...), for the same reason the field
        // initializers can use context.
        projectService = cfs.getProjectServices(context);
    }

    /**
     * Retrieves a page of requests, optionally filtered by user, resolution, parameters and state<br>
     * doesn't support response in CSV format
     * 
     * @param userName
     * @param start
     * @param count
     * @param sortBy
     * @param orderDirection
     * @param resolved
     * @param parameters
     * @param state
     * @return
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getRequests(@QueryParam("user") String userName, @DefaultValue("0") @QueryParam("start") int start,
            @DefaultValue("20") @QueryParam("count") int count, @DefaultValue("ID") @QueryParam("sortBy") String sortBy,
            @DefaultValue("desc") @QueryParam("order") String orderDirection,
            @QueryParam("resolved") String resolved, @QueryParam("parameters") String parameters, @QueryParam("state") String state) {

        // Begins the trace for this call; every path that returns normally ends with Trace.out on
        // the built response.
        Trace.in(context, request, uriInfo);

        // Rejects a bad start/count pair before any lookup; the message gets start, count and the
        // maximum as arguments.
        if (!Pagination.isValid(start, count))
            throw new WebServicesException(locale, "parameter.positive", start, count, MAXIMUM_VALUE);

        DefaultRequest.Attribute sortByAttribute = null;
        Pagination.Order sortDirection=null;
        try {
            // Upper-cases the name first, so "?sortBy=id" and the default "ID" both map to the ID
            // attribute; an unknown name becomes a 400 that names the value.
            sortByAttribute = DefaultRequest.Attribute.valueOf(sortBy.toUpperCase());
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            throw new BadRequestException(locale, "sortBy.does.not.exist", sortBy);
        }
        try {
            // Same case-insensitive mapping for the direction: the default "desc" becomes DESC,
            // and anything that is not a constant is rejected with the given text.
            sortDirection=Pagination.Order.valueOf(orderDirection.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(locale,"invalid.sort.criteria", orderDirection);
        }

        // Stays null when no user name is given, so the listing is not limited to one requestor; a
        // non-empty unknown name ends the call with a bad request.
        User user = getUser(userName);

        Pagination pagination = new Pagination(start, count, sortDirection, sortByAttribute);
        // The state filter is added whether or not the query parameter was given; Pagination
        // receives the raw string.
        pagination.addFilter(DefaultRequest.Attribute.STATE, state);
        
        // Three-valued filter: null means resolution is not filtered. Boolean.parseBoolean gives
        // true only for "true" in any case, so "?resolved=yes" filters for false.
        Boolean requestResolved = null;
        if(resolved != null)
            requestResolved = Boolean.parseBoolean(resolved);

        List<com.ibm.cfs.core.resources.requests.Request> requests = requestLifecycleService.getRequests(user, requestResolved, parameters, pagination);
        RequestsResource requestsResource = new RequestsResource(requests);
        requestsResource.setUri(getRequestURI(true));
        requestsResource.setLocale(locale);

        // Reads the total from the same Pagination object that was handed to getRequests above, so
        // it comes after that call.
        requestsResource.setTotal(pagination.getTotal());

        Response response = Response.ok().entity(requestsResource).language(locale).build();
        Trace.out(response);
        return response;
    }


    /**
     * Get the current classes that support a life cycle
     * 
     * @return The current classes that support a life cycle
     */
    @GET
    @Path("/handlers")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getRequestHandlers(@QueryParam("ownerType") String ownerType, @QueryParam("ownerId") String ownerId) {
        // ownerType and ownerId must both be given or both left out; blank strings count as left
        // out.
        Trace.in(context, request, uriInfo);

        List<RequestHandler> requestHandlers = requestLifecycleService.getRequestHandlers();
        Resource<?> handlerResource = null;
        boolean ownerTypeFlag = (ownerType != null && !ownerType.trim().isEmpty());
        boolean ownerIdFlag = (ownerId != null && !ownerId.trim().isEmpty());

        // The flags differ exactly when only one of the pair is present, e.g. ownerType=PROJECT
        // without ownerId, which is a bad request.
        if (ownerTypeFlag != ownerIdFlag)
            throw new BadRequestException(locale, "invalid.requesthanlders.parameters");

        // With neither parameter, one handler set is built for every cloud group and then every
        // project, each sharing the full handler list.
        if (ownerTypeFlag == false) {
            //If no parameter, we support return all cloudgroups and projects request handler states;
            List<RequestHandlerSetResource> resList = new ArrayList<RequestHandlerSetResource>();
            List<CloudGroup> cloudGroups = cloudManager.getCloudGroups();
            List<Project> projects = projectService.getProjects();
            RequestHandlerSetResource singleRes;
            for (CloudGroup cg : cloudGroups) {
               // The owner type comes from the class name, so cloud groups are reported as
               // "CLOUDGROUP" and projects as "PROJECT".
               singleRes = new RequestHandlerSetResource(CloudGroup.class.getSimpleName().toUpperCase(), cg.getId(), requestHandlers);
               resList.add(singleRes);
            }
            
            for (Project project : projects) {
                singleRes = new RequestHandlerSetResource(Project.class.getSimpleName().toUpperCase(), project.getId(), requestHandlers);
                resList.add(singleRes);
            }
            handlerResource = new RequestHandlerSetsResource(resList);
        }else{
            // With both parameters, the given type and id are used as passed in, with no lookup of
            // the owner in this method.
            handlerResource = new RequestHandlerSetResource(ownerType, ownerId, requestHandlers);
         }
        handlerResource.setUri(getRequestURI());
        handlerResource.setLocale(locale);

        Response response = Response.ok().entity(handlerResource).language(locale).build();
        Trace.out(response);
        return response;
    }

    /**
     * Put url: /requests/handlers <br>
     * Enables or disables the request lifecycle for the actions of each given owner
     * (a cloud group or a project).
     * 
     * @param resource
     * @return
     * @throws RequestLifecycleException
     */
    @PUT
    @Path("/handlers")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response toggleRequestHandler(final RequestHandlerSetsResource resource) throws RequestLifecycleException {
        // Applies each owner entry in order and calls the service as it goes, so an invalid entry
        // later in the list fails the call after earlier entries have already been applied.
        Trace.in(context, request, uriInfo, resource);

        List<RequestHandlerSetResource> handlerSetResList = resource.getResources();
        for (RequestHandlerSetResource handlerSetRes : handlerSetResList) {
            String ownerId = handlerSetRes.getOwnerId();
            String ownerType = handlerSetRes.getOwnerType();
            // Each entry needs a non-blank owner id and owner type.
            if (ownerId == null || ownerId.trim().isEmpty() || ownerType == null || ownerType.trim().isEmpty())
                throw new BadRequestException(locale, "invalid.requesthanlders.update.json");
            Map<String, Boolean> actionsMap = handlerSetRes.getActionId2EnabledMap();

            List<String> enabledList = new ArrayList<String>();
            List<String> disabledList = new ArrayList<String>();
            // Splits the action map by its flag, e.g. {"deploy":true,"delete":false} enables
            // lifecycle for deploy and disables it for delete.
            for (String actionKey : actionsMap.keySet()) {
                if (actionsMap.get(actionKey)) {
                    enabledList.add(actionKey);
                } else {
                    disabledList.add(actionKey);
                }
            }
            // Both service calls are made for every owner, even when one of the lists is empty.
            requestLifecycleService.enableLifecycleForActions(ownerType, ownerId, enabledList);
            requestLifecycleService.disableLifecycleForActions(ownerType, ownerId, disabledList);
        }

        // The reply is a localized plain-text confirmation, not a JSON resource.
        Response response = Response.ok().type(MediaType.TEXT_PLAIN)
                .entity(MESSAGES.getString(locale, "success.lifecycle.request.handler.updated")).language(locale).build();

        Trace.out(response);
        return response;
    }

    /**
     * Retrieves a request
     * 
     * @param id
     * @return
     */
    @GET
    @Path("{id:\\d+}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getRequest(@PathParam("id") String id) {
        // The {id:\d+} template accepts only digit ids, so a non-numeric segment never reaches
        // this method.
        Trace.in(context, this.request, uriInfo);

        // findRequest turns a missing request into a not-found error, so the resource is always
        // built from an existing request.
        com.ibm.cfs.core.resources.requests.Request request = findRequest(id);
        RequestResource requestResource = new RequestResource(request);
        requestResource.setUri(getRequestURI());
        requestResource.setLocale(locale);

        Response response = Response.ok().entity(requestResource).language(locale).build();
        Trace.out(response);
        return response;
    }

    /**
     * Resolves a request like approve, reject or reopen<br>
     * doesn't support request in CSV format
     * 
     * @param id
     * @param resource
     * @return
     * @throws RequestLifecycleException
     * @throws DeploymentException
     */
    @PUT
    @Path("{id:\\d+}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response resolveRequest(@PathParam("id") String id, RequestResource resource)
            throws RequestLifecycleException, DeploymentException {
        Trace.in(context, request, uriInfo, resource);

        // The body carries the target state as text; parameters matter only when reopening.
        String desiredState = resource.getDesiredState();
        RequestParameters parameters = resource.getParameters();
        // depending on the desired state do things

        // missing value checks
        if (desiredState == null)
            throw new BadRequestException(locale, "exception.bad.request.missing.request.state");

        State state = null;
        try {
            // State.valueOf is case-sensitive here, unlike sortBy above, so "approved" is
            // rejected; the error lists every State value.
            state = State.valueOf(desiredState);
        } catch (Exception e) {
            throw new BadRequestException(locale, "exception.bad.request.bad.request.state", desiredState,
                    Arrays.asList(State.values()));
        }

        // Maps the target state to a service transition: PENDING reopens with the supplied
        // parameters, and APPROVED, REJECTED and WITHDRAWN call approve, reject and withdraw by
        // id.
        switch (state) {
        case PENDING:
            requestLifecycleService.reopen(id, parameters);
            break;
        case APPROVED:
            requestLifecycleService.approve(id);
            break;
        case REJECTED:
            requestLifecycleService.reject(id);
            break;
        case WITHDRAWN:
            requestLifecycleService.withdraw(id);
            break;
        }

        // Success returns an empty 200; any failed transition leaves through the declared
        // lifecycle or deployment exceptions.
        Response response = Response.ok().build();
        Trace.out(response);
        return response;
    }

    /**
     * Retrieves comments for a request
     * 
     * @param id
     * @return
     */
    @GET
    @Path("{id}/comments")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getComments(@PathParam("id") String id) {
        Trace.in(context, this.request, uriInfo);

        // This path has no digit pattern, so any id text goes to findRequest, which reports it as
        // not found if no request matches.
        com.ibm.cfs.core.resources.requests.Request request = findRequest(id);
        List<Comment> comments = request.getComments();
        CommentsResource commentsResource = new CommentsResource(comments);
        commentsResource.setUri(getRequestURI());

        Response response = Response.ok().entity(commentsResource).build();
        Trace.out(response);
        return response;
    }

    /**
     * Adds a comment for a request
     * 
     * @param id
     * @param comment
     * @return
     * @throws RequestLifecycleException
     */
    @POST
    @Path("{id}/comments")
    public Response addComment(@PathParam("id") String id, final String comment) throws RequestLifecycleException {
        Trace.in(context, request, uriInfo, comment);

        // The whole request body is taken as the comment text; the id is passed through without a
        // lookup in this method.
        requestLifecycleService.addComment(id, comment);

        Response response = Response.ok().build();
        Trace.out(response);
        return response;
    }

    /**
     * Returns the parameters for a request<br>
     * doesn't support response in CSV format
     * 
     * @param id
     * @return
     */
    @GET
    @Path("{id}/parameters")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getParameters(@PathParam("id") String id) {
        Trace.in(context, this.request, uriInfo);

        // The parameters are read from the stored request, so a missing id gives a not-found error
        // before any resource is built.
        com.ibm.cfs.core.resources.requests.Request request = findRequest(id);
        RequestParameters parameters = request.getRequestParameters();
        RequestParametersResource parametersResource = new RequestParametersResource(parameters);
        parametersResource.setUri(getRequestURI());

        Response response = Response.ok().entity(parametersResource).build();
        Trace.out(response);
        return response;
    }

    /**
     * Exports the requests between the start and end times to a csv file
     * 
     * @param state
     * @param startTime
     * @param endTime
     * @return
     * @throws RequestLifecycleException
     * @throws ExportException
     */
    @GET
    @Path("/requestcsv")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getRequestCSV(@QueryParam("state") String state, @QueryParam("startTime") String startTime,
            @QueryParam("endTime") String endTime) throws RequestLifecycleException, ExportException {
        Trace.in(context, this.request, uriInfo);

        // startDate stays null when startTime is omitted, while startMillSeconds stays 0 for the
        // range check below.
        Date startDate = null;
        Date endDate = new Date();

        long startMillSeconds = 0l;
        long endMillSeconds = 0l;

        List<State> states = new ArrayList<State>();

        // missing value checks
        if (endTime == null || endTime.isEmpty())
            throw new BadRequestException(locale, "missing.endtime", endTime);

        // value parsing
        try {
            // Times are epoch milliseconds; endTime is required and must parse as a long.
            endMillSeconds = Long.parseLong(endTime);
            endDate = new Date(endMillSeconds);
        } catch (NumberFormatException e) {
            throw new BadRequestException(locale, "invalid.endtime", endTime);
        }

        try {
            if (startTime != null && !startTime.isEmpty()) {
                startMillSeconds = Long.parseLong(startTime);
                startDate = new Date(startMillSeconds);
            }
        } catch (NumberFormatException e) {
            throw new BadRequestException(locale, "invalid.starttime", startTime);
        }

        // value checks
        if (startMillSeconds < 0 || endMillSeconds < 0 || startMillSeconds > endMillSeconds)
            throw new BadRequestException(locale, "invalid.time.parameters");

        // Parses a comma-separated state list, trimming each part: "APPROVED, REJECTED" gives two
        // states, while "APPROVED,,REJECTED" contains an empty part and is rejected. An absent or
        // empty parameter leaves the list empty.
        if (state != null && !state.isEmpty()) {
            String[] parts = state.split(",");
            for (String part : parts) {
                try {
                    states.add(State.valueOf(part.trim()));
                } catch (Exception e) {
                    throw new BadRequestException(locale, "exception.bad.request.bad.request.state",
                            part.trim(), Arrays.asList(State.values()));
                }
            }
        }

        // get the requests
        List<com.ibm.cfs.core.resources.requests.Request> requests = requestLifecycleService.exportRequests(
                context.getUser().getUsername(), startDate, endDate, states);

        /** generate the csv file **/
        String fileName = CSVUtils.generatedFileName(FILENAME_PREFIX);
        // The file is built in the temporary directory, read back for the response and then removed.
        File targetFile = new File(System.getProperty("java.io.tmpdir"), fileName);
        byte[] csvBytes;
        try {
            // Writes the header first and then one CSV row per request, each appended to the file
            // as UTF-8.
            FileUtils.appendStringToFile(buildRequestCSVHeader(), targetFile, Charset.forName("UTF-8"));
            for (com.ibm.cfs.core.resources.requests.Request request : requests) {
                FileUtils.appendStringToFile(buildRequestCSV(request), targetFile, Charset.forName("UTF-8"));
            }
            // The file is read fully into memory before the finally block deletes it, so the
            // response body does not need the file.
            csvBytes = Files.readAllBytes(targetFile.toPath());
        } catch (IOException e) {
            // An I/O failure becomes an ExportException carrying the underlying localized message,
            // and the temporary file is still removed.
            throw new ExportException(MESSAGES, "request.export.failed", new Object[] { e.getLocalizedMessage() });
        } finally {
            targetFile.delete();
        }

        // The content type is set to text/csv explicitly, and the attachment's file name is the
        // generated temporary name.
        Response response = Response.ok(csvBytes).type("text/csv; charset=UTF-8")
                .header("Content-Disposition", "attachment; filename=\"" + targetFile.getName() + "\"").build();
        Trace.out(response);
        return response;
    }

    /**
     * Generates the CSV header
     * 
     * @return
     */
    private String buildRequestCSVHeader() {
        // Seven columns whose order must match the cells that buildRequestCSV adds for each
        // request.
        List<String> csvHeader = new ArrayList<String>();
        csvHeader.add("Request #");
        csvHeader.add("User");
        csvHeader.add("Status");
        csvHeader.add("Resources");
        csvHeader.add("Action");
        csvHeader.add("Date Requested");
        csvHeader.add("Comments");
        CSVUtils csvUtil = CSVUtils.getDefaultInstance();
        csvUtil.println(csvHeader);
        return csvUtil.getCSVString();
    }

    /**
     * Generates the CSV line for the request
     * 
     * @param request
     * @return
     */
    private String buildRequestCSV(com.ibm.cfs.core.resources.requests.Request request) {
        // Cells are added in header order; a missing value is added as null so later columns keep
        // their position.
        List<String> csvSource = new ArrayList<String>();
        csvSource.add(request.getId());
        // A request without a requestor gets a null User cell.
        csvSource.add(request.getRequestor() != null ? request.getRequestor().getName() : null);
        csvSource.add(request.getState().toLocalizedString(locale));
        if(request.getRequestParameters() != null){
            // The Resources cell is found in two steps: the "type" parameter names the kind, and
            // the value is read from the key formed by adding "Name", e.g. type "image" reads
            // "imageName".
            String resourcesType = request.getRequestParameters().getValue("type");
            csvSource.add(request.getRequestParameters().getValue(resourcesType + "Name"));
        }else{
            csvSource.add(null);
        }
        csvSource.add(request.getRequestedAction().toLocalizedString(locale));
        if (request.getRequestedDate() != null) {
            // Requested dates use the long date-and-time format in the request's locale and the
            // calling user's time zone, so the same export can differ between users.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG,
                    context.getLocale());
            df.setTimeZone(context.getUser().getTimeZone());
            csvSource.add(df.format(request.getRequestedDate()));
        } else {
            csvSource.add(null);
        }
        StringBuffer commentString = new StringBuffer();
        // All comment texts are joined in list order with no separator into one cell.
        for (Comment comment : request.getComments()) {
            commentString.append(comment != null ? comment.getComment() : null);
        }
        csvSource.add(commentString.toString());
        CSVUtils csvUtil = CSVUtils.getDefaultInstance();
        csvUtil.println(csvSource);
        return csvUtil.getCSVString();
    }

    @PUT
    @Path("{id}/parameters")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateParameters(@PathParam("id") String id, RequestParametersResource parametersResource)
            throws RequestLifecycleException {
        Trace.in(context, request, uriInfo, parametersResource);

        // Passes the parameters unwrapped from the JSON resource; the service decides what happens
        // when the id does not exist.
        requestLifecycleService.updateParameters(id, parametersResource.getBaseObject());

        Response response = Response.ok().build();
        Trace.out(response);
        return response;
    }

    /**
     * Deletes all the request between the start and end times, as well as, a comma separate list
     * of states...if any.
     * 
     * @param startTime
     * @param endTime
     * @param state
     * @return
     * @throws RequestLifecycleException
     */
    @DELETE
    public Response clearRequests(@QueryParam("startTime") String startTime, @QueryParam("endTime") String endTime,
            @QueryParam("state") String state) throws RequestLifecycleException {
        // Parses and checks startTime, endTime and state the same way as getRequestCSV: endTime is
        // required, times are non-negative epoch milliseconds with start no later than end, and
        // states are comma-separated exact names.
        Trace.in(context, request, uriInfo);

        Date startDate = null;
        Date endDate = new Date();

        long startMillSeconds = 0l;
        long endMillSeconds = 0l;

        List<State> states = new ArrayList<State>();

        // missing value checks
        if (endTime == null || endTime.isEmpty())
            throw new BadRequestException(locale, "missing.endtime", endTime);

        // value parsing
        try {
            endMillSeconds = Long.parseLong(endTime);
            endDate = new Date(endMillSeconds);
        } catch (NumberFormatException e) {
            throw new BadRequestException(locale, "invalid.endtime", endTime);
        }

        try {
            if (startTime != null && !startTime.isEmpty()) {
                startMillSeconds = Long.parseLong(startTime);
                startDate = new Date(startMillSeconds);
            }
        } catch (NumberFormatException e) {
            throw new BadRequestException(locale, "invalid.starttime", startTime);
        }

        // value checks
        if (startMillSeconds < 0 || endMillSeconds < 0 || startMillSeconds > endMillSeconds)
            throw new BadRequestException(locale, "invalid.time.parameters");

        if (state != null && !state.isEmpty()) {
            String[] parts = state.split(",");
            for (String part : parts) {
                try {
                    states.add(State.valueOf(part.trim()));
                } catch (Exception e) {
                    throw new BadRequestException(locale, "exception.bad.request.bad.request.state",
                            part.trim(), Arrays.asList(State.values()));
                }
            }
        }
        // A null startDate and an empty state list are passed through unchanged to the service,
        // which applies the deletion.
        requestLifecycleService.clearRequests(startDate, endDate, states);
        Response response = Response.ok().build();
        Trace.out(response);
        return response;
    }

    private com.ibm.cfs.core.resources.requests.Request findRequest(String id) {
        // Shared by the endpoints that need an existing request; a null from the service becomes a
        // not-found exception carrying the id.
        com.ibm.cfs.core.resources.requests.Request request = requestLifecycleService.getRequestByID(id);
        if (request == null)
            throw new ResourceNotFoundException(id, locale);
        return request;
    }

    private User getUser(String userName) {
        User user = null;
        // A null or empty name returns null, meaning no user filter. The name is trimmed only for
        // the lookup, and the error message shows it as it was sent.
        if (userName != null && userName.length() > 0) {
            user = userServices.getUser(userName.trim());
            if (user == null)
                throw new BadRequestException(locale, "bad.request.exception.user.does.not.exist", userName);
        }
        return user;
    }
}

/*
 * Exposes a cloud's OpenStack endpoints under /openstack as a pass-through proxy. Each handler
 * parses the request path with OpenStackRequestUriInfo into an endpoint id and a resource URI, and
 * adds the caller's authority and scheme. It then builds an OpenStackAPIRequest, hands it to
 * OpenStackServices, and returns that service's string result as a 200 response in the inherited
 * locale. PUT and POST also forward every request header and a body read as UTF-8 text. GET calls
 * on volume listings that send no display_name or metadata filter pass through
 * filterCinderGetResponse, which removes the server's own backup volumes before replying.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.OpenStackServices;
import com.ibm.cfs.app.services.exceptions.OpenStackException;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.ReaderProxy;
import com.ibm.cfs.util.api.OpenStackAPIRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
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

@Path("/openstack")
public class OpenStackWebService extends WebService
{
    @Context
    private Request request;

    /**
     * Instance field initializers run after the superclass constructor returns, so this call sees
     * whatever cfs and context hold once the WebService constructor has finished.
     */
    private OpenStackServices openStackServices = cfs.getOpenStackServices(context);

    private Logger logger = Log.getInstance();

    /**
     * Used both as an accepted query-parameter name and as the first field read for a volume's
     * name when filtering.
     */
    private static final String DISPLAY_NAME_JSON_KEY = "display_name";

    /**
     * Fallback volume name field, read only when display_name yields nothing.
     */
    private static final String NAME_JSON_KEY = "name";
    
    private static final String METADATA_JSON_KEY = "metadata";
    
    private static final String VOLUMES_JSON_KEY = "volumes";
    
    /**
     * A volume with exactly this name, compared ignoring case, is hidden from unfiltered volume
     * listings.
     */
    private static final String SCE_SERVER_BACKUP_VOL = "SCE_SERVER_BACKUP_VOL";
    
    /**
     * Any volume whose name begins with this prefix, compared case-sensitively, is hidden from
     * unfiltered volume listings.
     */
    private static final String SCE_SERVER_BACKINGUP_VOL = "SCE_SERVER_BACKINGUP_VOL";
        
    public OpenStackWebService(@Context UriInfo uriInfo,
                               @Context HttpHeaders headers,
                               @Context SecurityContext securityContext)
           throws OpenStackException
    {
        super(uriInfo, headers, securityContext);
    }

    @GET
    @Path("{cloudID}/endpoints")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getEndpoints(@PathParam("cloudID") String cloudId) throws OpenStackException
    {
        // Trace.in receives the injected request field, because the local OpenStackAPIRequest with
        // the same name is only declared further down; the same holds in every handler.
        Trace.in(context, request, uriInfo);
        String resp = null;
        // The parser returns empty strings for the endpoint id and resource URI when the path has
        // exactly three segments ending in endpoints or services, which is the shape this route
        // matches.
        OpenStackRequestUriInfo requestUriInfo = new OpenStackRequestUriInfo(locale,uriInfo);
        String endpointId = requestUriInfo.getEndpointId();
        String resourceURI = requestUriInfo.getResourceURI();
        String authority = uriInfo.getRequestUri().getAuthority();
        String scheme = uriInfo.getRequestUri().getScheme();

        OpenStackAPIRequest request = OpenStackAPIRequest.getBuilder().
                cloudId(cloudId).
                endpointId(endpointId).
                resourceURI(resourceURI).
                authority(authority).
                scheme(scheme).
                buildRequest();
        resp = openStackServices.getEndpoints(request);
        Response response = Response.ok(resp).language(locale).build();
        Trace.out(response);
        return response;
    }

    @GET
    @Path("{cloudID}/services")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getServices(@PathParam("cloudID") String cloudId) throws OpenStackException
    {
        Trace.in(context, request, uriInfo);
        String resp = null;
        OpenStackRequestUriInfo requestUriInfo = new OpenStackRequestUriInfo(locale,uriInfo);
        String endpointId = requestUriInfo.getEndpointId();
        String resourceURI = requestUriInfo.getResourceURI();
        String authority = uriInfo.getRequestUri().getAuthority();
        String scheme = uriInfo.getRequestUri().getScheme();

        OpenStackAPIRequest request = OpenStackAPIRequest.getBuilder().
                cloudId(cloudId).
                endpointId(endpointId).
                resourceURI(resourceURI).
                authority(authority).
                scheme(scheme).
                buildRequest();
        resp = openStackServices.getServices(request);
        Response response = Response.ok(resp).language(locale).build();
        Trace.out(response);
        return response;
    }

    @GET
    @Path("{cloudID}/services/{path: .+}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response proxyGet(@PathParam("cloudID") String cloudId) throws OpenStackException
    {
        Trace.in(context, request, uriInfo);
        String resp = null;
        OpenStackRequestUriInfo requestUriInfo = new OpenStackRequestUriInfo(locale,uriInfo);
        String endpointId = requestUriInfo.getEndpointId();
        String resourceURI = requestUriInfo.getResourceURI();
        // Only display_name and metadata pairs survive, URL-encoded; any malformed pair throws
        // IllegalArgumentException before OpenStack is called.
        Map<String,String> queryParameter = convertAndCheckQueryParameter(requestUriInfo.getQueryParameter());
        String authority = uriInfo.getRequestUri().getAuthority();
        String scheme = uriInfo.getRequestUri().getScheme();

        OpenStackAPIRequest request = OpenStackAPIRequest.getBuilder().
                cloudId(cloudId).
                endpointId(endpointId).
                resourceURI(resourceURI).
                authority(authority).
                scheme(scheme).
                queryParameter(queryParameter).
                requestType(OpenStackAPIRequest.RequestType.GET).
                buildRequest();
        resp = openStackServices.performOpenStackGet(request);

        //if the request is to get volumes and no query parameter provided, filter out the SCE server backup volume which are 
        //used by SCE server internally
        if ((resourceURI.endsWith("volumes") || resourceURI.endsWith("volumes/detail")) && (queryParameter == null || queryParameter.isEmpty())) {
            // The filter still runs when a query string was sent but held no display_name or
            // metadata pair: for ?limit=10 the converted map is empty, so a volumes/detail listing
            // is filtered.
            resp = filterCinderGetResponse(resp);
        }
        
        Response response = Response.ok(resp).language(locale).build();
        Trace.out(response);
        return response;

    }

    @PUT
    @Path("{cloudID}/services/{path: .+}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response proxyUpdate(@PathParam("cloudID") String cloudId,
                                InputStream inputStream) throws OpenStackException, IOException
    {
        // Only an empty string is traced as the extra argument, not the request body.
        Trace.in(context, request, uriInfo, "");
        String resp = null;
        OpenStackRequestUriInfo requestUriInfo = new OpenStackRequestUriInfo(locale,uriInfo);
        String endpointId = requestUriInfo.getEndpointId();
        String resourceURI = requestUriInfo.getResourceURI();
        String authority = uriInfo.getRequestUri().getAuthority();
        String scheme = uriInfo.getRequestUri().getScheme();
        MultivaluedMap<String, String> headers = this.headers.getRequestHeaders();
        // A null stream gives a null requestBody; otherwise the body is read as UTF-8 text with a
        // per-line length limit.
        String requestBody = readInputStream(inputStream);

        OpenStackAPIRequest request = OpenStackAPIRequest.getBuilder().
                cloudId(cloudId).
                endpointId(endpointId).
                resourceURI(resourceURI).
                authority(authority).
                scheme(scheme).
                headers(headers).
                requestBody(requestBody).
                buildPutRequest();
        resp = openStackServices.performOpenStackPut(request);
        Response response = Response.ok(resp).language(locale).build();
        Trace.out(response);
        return response;
    }

    @POST
    @Path("{cloudID}/services/{path: .+}")
    @Consumes({MediaType.APPLICATION_OCTET_STREAM,MediaType.APPLICATION_JSON,MediaType.MULTIPART_FORM_DATA})
    @Produces(MediaType.APPLICATION_JSON)
    public Response proxyPost(@PathParam("cloudID") String cloudId,
                              InputStream inputStream) throws OpenStackException, IOException
    {
        Trace.in(context, request, uriInfo, "");
        String resp = null;
        OpenStackRequestUriInfo requestUriInfo = new OpenStackRequestUriInfo(locale,uriInfo);
        String endpointId = requestUriInfo.getEndpointId();
        String resourceURI = requestUriInfo.getResourceURI();
        String authority = uriInfo.getRequestUri().getAuthority();
        String scheme = uriInfo.getRequestUri().getScheme();
        MultivaluedMap<String, String> headers = this.headers.getRequestHeaders();
        // Whatever the declared media type, including octet-stream and multipart, the body is
        // decoded as UTF-8 text and joined into one string before it is forwarded.
        String requestBody = readInputStream(inputStream);

        OpenStackAPIRequest request = OpenStackAPIRequest.getBuilder().
                cloudId(cloudId).
                endpointId(endpointId).
                resourceURI(resourceURI).
                authority(authority).
                scheme(scheme).
                headers(headers).
                requestBody(requestBody).
                buildPostRequest();
        resp = openStackServices.performOpenStackPost(request);
        Response response = Response.ok(resp).language(locale).build();
        Trace.out(response);
        return response;
    }

    @DELETE
    @Path("{cloudID}/services/{path: .+}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response proxyDelete(@PathParam("cloudID") String cloudId) throws OpenStackException
    {
        Trace.in(context, request, uriInfo);
        String resp = null;
        OpenStackRequestUriInfo requestUriInfo = new OpenStackRequestUriInfo(locale,uriInfo);
        String endpointId = requestUriInfo.getEndpointId();
        String resourceURI = requestUriInfo.getResourceURI();
        String authority = uriInfo.getRequestUri().getAuthority();
        String scheme = uriInfo.getRequestUri().getScheme();

        // DELETE forwards no query parameters, headers or body; only the endpoint id and resource
        // URI reach the service.
        OpenStackAPIRequest request = OpenStackAPIRequest.getBuilder().
                cloudId(cloudId).
                endpointId(endpointId).
                resourceURI(resourceURI).
                authority(authority).
                scheme(scheme).
                requestType(OpenStackAPIRequest.RequestType.DELETE).
                buildRequest();
        resp = openStackServices.performOpenStackDelete(request);
        Response response = Response.ok(resp).language(locale).build();
        Trace.out(response);
        return response;
    }

    /**
     * Splits the request path into an endpoint id, an OpenStack resource URI and any query string.
     * The constructor throws BadRequestException for paths it does not recognise, so any built
     * instance has a non-null endpoint id and resource URI.
     */
    private static class OpenStackRequestUriInfo
    {
        private String endpointId;

        private String resourceURI;

        /**
         * Stays null for the three-segment listing routes; otherwise holds the text after the
         * first '?' in the resource path, or the request URI's decoded query, which may itself be
         * null.
         */
        private String queryParameter;

        public OpenStackRequestUriInfo(Locale locale,UriInfo uriInfo)
        {
            List<PathSegment> pathSegments = uriInfo.getPathSegments();
            // With fewer than three segments there is no service segment at index 2 to inspect.
            if(pathSegments.size()<3){
                throw new BadRequestException(locale,"error.operation.not.support");
            }

            String endpointId = null;
            String resourceURI = null;
            //Get the service segment which is used to distinguish the operations
            String serviceSegmentName = new StringBuilder("/").append(pathSegments.get(2).getPath()).toString();
            // The third segment picks the branch; an endpoints path with more than three segments
            // falls through to the final else and is rejected.
            if(pathSegments.size()==3
                    &&(serviceSegmentName.equalsIgnoreCase("/endpoints")||serviceSegmentName.equalsIgnoreCase("/services"))){
                endpointId = "";
                resourceURI = "";
            }
            else if(serviceSegmentName.equalsIgnoreCase("/services")){
                // Segment 3 exists here because the three-segment services case was already taken
                // by the branch above.
                endpointId = pathSegments.get(3).getPath();
                String resourcePath = uriInfo.getPath();
                /*
                 * The sub-resource path after the endpointID is the path parameter used to show which resource on openstack endpoint user want to get
                 * 1) the path until first "/"
                 * 2) the path until second "/"
                 * 3) the path after the third "/"
                 */
                String s = resourcePath.substring(resourcePath.indexOf('/')+1);
                s = s.substring(s.indexOf('/')+1);
                // Each indexOf step drops the text up to and including the next '/'. For a path
                // a/b/c/d/e the three steps leave d/e; when a '/' is missing, indexOf gives -1 and
                // substring(0) keeps the string unchanged.
                resourceURI = s.substring(s.indexOf('/')+1);
                // queryParameter comes from the resource URI when it contains '?', split at the
                // first '?'; otherwise it is taken from the request URI's query string.
                if(resourceURI.indexOf('?') > -1){
                    queryParameter = resourceURI.substring(resourceURI.indexOf('?')+1,resourceURI.length());
                    resourceURI = resourceURI.substring(0,resourceURI.indexOf('?'));
                }
                // Reached whenever the resource path held no '?'; UriInfo.getPath returns the path
                // without its query, so the query normally comes from here.
                if(queryParameter == null){
                    queryParameter = uriInfo.getRequestUri().getQuery();
                }
            }
            else{
                throw new BadRequestException(locale,"error.operation.not.support");
            }

            this.endpointId = endpointId;
            this.resourceURI = resourceURI;
        }

        public String getEndpointId(){
            return this.endpointId;
        }

        public String getQueryParameter(){
            return this.queryParameter;
        }

        public String getResourceURI(){
            return this.resourceURI;
        }
    }

    private String readInputStream(InputStream inputStream) throws IOException
    {
        String entityString = null;
        if (inputStream != null) {
            // A null stream gives null rather than an empty string, so callers forward a null
            // requestBody.
            entityString = readInputStream(inputStream, Charset.forName("UTF-8").name());
        }
        return entityString;
    }

    /**
     * Joins lines without separators, so line breaks in the body are lost. If a line exceeds the
     * ReaderProxy limit, a warning is logged and an IOException is thrown. An IOException
     * is rethrown. The reader is closed on every path.
     */
    private String readInputStream(InputStream in, String charset) throws IOException{//NOSONAR
        ReaderProxy br = new ReaderProxy(new InputStreamReader( in, charset ));
        StringBuilder buffer = new StringBuilder();
        String line = null;
        try{
            while((line=br.readLineWithLengthLimit())!=null){
                buffer.append(line);
            }
        }catch(IOException e){
            logger.fine("Error occurs when read data from input stream.");
            throw e;
        }catch (ReaderProxy.StringLengthOutOfMaxSizeException e){
            logger.warning("The line length exceeds max size when reading input stream data and maybe casue an OutOfMemory exception");
            throw new IOException("The line length exceeds max size when reading input stream data", e);
        } finally{
            br.close();
        }
        return buffer.toString();
    }

    private Map<String,String> convertAndCheckQueryParameter(String queryParameter){
        // Returns an empty map, never null, when queryParameter is null.
        Map<String,String> result = new HashMap<>();
        try {
            //Ignore parameters other than display_name and metadata
            //URLEncoder.encode can do the following transformations:  “ ” to ‘+’, “*” unchanged, “-“ unchanged, “.” unchanged, “_” unchanged, “%”  to ‘%25’
            if(queryParameter!=null){
                String[] queryParaArray = queryParameter.split("&");
                if(queryParaArray!=null){
                    for(String queryPara:queryParaArray){
                        // String.split drops trailing empty strings, so name= yields one element
                        // and is rejected, as is a=b=c with three. An empty query string also
                        // fails, because its single empty pair splits into one element.
                        String[] queryParaElement = queryPara.split("=");
                        //queryParaElement should be of size 2, in case queryParaElement contains more than 1 '=' symbol
                        if(queryParaElement==null||queryParaElement.length!=2){
                            throw new IllegalArgumentException(MESSAGES.getDetailedMessage("error.query.parameter.illegal.format"));
                        }
                        // Names match ignoring case but are stored as sent, so Display_Name stays
                        // Display_Name; all other names are dropped silently.
                        if(queryParaElement[0].equalsIgnoreCase(DISPLAY_NAME_JSON_KEY)||
                                queryParaElement[0].equalsIgnoreCase(METADATA_JSON_KEY))
                        {
                            // URLEncoder turns a space into + and % into %25, so display_name=my
                            // vol is stored with the value my+vol. A repeated name overwrites the
                            // earlier value.
                            result.put(URLEncoder.encode(queryParaElement[0],"UTF-8"), URLEncoder.encode(queryParaElement[1],"UTF-8"));
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException ue) {
            // UTF-8 is a charset every JVM must support, so this catch only maps an unexpected
            // encoding failure to the same illegal-format error.
            throw new IllegalArgumentException(MESSAGES.getDetailedMessage("error.query.parameter.illegal.format"),ue);
        }
        return result;
    }
    
    /**
     * Rebuilds a volume listing without the server's backup volumes. A null response is returned
     * unchanged, and a JSONException is rethrown as OpenStackException together with the raw
     * response.
     */
    private String filterCinderGetResponse(String response) throws OpenStackException {
        try{
            if(response != null){
                JSONObject json = new JSONObject(response);
                JSONArray volumesJSONArray = json.getJSONArray(VOLUMES_JSON_KEY);
                List<JSONObject> filteredVolumes = new ArrayList<>();
                for(int i=0; i<volumesJSONArray.length(); ++i) {
                    JSONObject volumeJSON = volumesJSONArray.getJSONObject(i);
                    // display_name is tried first; when it is null or empty, name is used, so a
                    // volume that is named only through name is still checked.
                    String name = volumeJSON.optString(DISPLAY_NAME_JSON_KEY);
                    if (name == null || name.length() == 0) {
                        name = volumeJSON.optString(NAME_JSON_KEY);
                    }
                    // The exact name is compared ignoring case, but the prefix check is
                    // case-sensitive: SCE_SERVER_BACKINGUP_VOL_7 is dropped while
                    // sce_server_backingup_vol_7 is kept. A volume whose name is null is dropped
                    // too.
                    if (name != null && !name.equalsIgnoreCase(SCE_SERVER_BACKUP_VOL) && !name.startsWith(SCE_SERVER_BACKINGUP_VOL)) {
                        filteredVolumes.add(volumeJSON);
                    }
                }
                // The new object holds only the volumes key, so any other top-level fields of the
                // original response are not returned.
                JSONObject responseJSON = new JSONObject();
                responseJSON.put(VOLUMES_JSON_KEY, filteredVolumes);
                response = responseJSON.toString();
            }
        }
        catch(JSONException e){
            logger.log(Level.SEVERE, "JSON parsing error", e);
            throw new OpenStackException(e, MESSAGES, "exception.parser.reading.json.response", new Object[]{e.getLocalizedMessage(), response});
        }
        return response;
    }

}

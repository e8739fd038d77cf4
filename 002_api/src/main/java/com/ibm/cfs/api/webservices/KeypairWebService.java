/*
 * Exposes keypair management under /keypairs: listing all keypairs or those of one cloud,
 * creating, fetching and deleting. Each call delegates to the KeypairServices looked up from the
 * inherited cfs when the instance is built. Create and fetch choose their output from the first
 * acceptable media type: application/octet-stream gets raw key bytes, and anything else gets a
 * JSON KeypairResource.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.resources.KeypairResource;
import com.ibm.cfs.api.resources.KeypairsResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.KeypairServices;
import com.ibm.cfs.app.services.exceptions.KeypairException;
import com.ibm.cfs.core.resources.Keypair;

import java.util.List;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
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

@Path("/keypairs")
public class KeypairWebService extends WebService {

    /**
     * Initialised after the WebService constructor returns, so it can use the inherited cfs and
     * context.
     */
    private KeypairServices keypairService = cfs.getKeypairService(context);

    @Context
    private Request request;

    /**
     * cloudId defaults to "*", which selects every keypair; any other value is passed to
     * getKeypairsByCloudId.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getKeypairs(@DefaultValue("*") @QueryParam("cloudId") String cloudId) {
        List<Keypair> keypairs = null;

        if ("*".equals(cloudId)) {
            keypairs = keypairService.getKeypairs();
        } else {
            keypairs = keypairService.getKeypairsByCloudId(cloudId);
        }

        KeypairsResource keypairsResource = new KeypairsResource(keypairs);
        keypairsResource.setUri(getRequestURI());
        keypairsResource.setLocale(locale);

        Response response = Response.ok().entity(keypairsResource).language(locale).build();
        Trace.out(response);

        return response;
    }

    /**
     * Builds a keypair from the body's name, public key and cloud id. Name and cloud id are
     * required, while the public key may be null. The keypair returned by the service is rendered,
     * so the response carries its id.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_OCTET_STREAM})
    public Response createKeypair(KeypairResource keypairResource) {
        Trace.in(context, request, uriInfo, keypairResource);
        String name = keypairResource.getBaseObject().getName();
        String publicKey = keypairResource.getBaseObject().getPublicKey();
        String cloudId = keypairResource.getBaseObject().getCloudId();

        if (name == null
                || cloudId == null) {
            throw new BadRequestException(locale, "exception.create.keypair.name.value");
        }

        Keypair keypair = new Keypair();
        keypair.setName(name);
        keypair.setPublicKey(publicKey);
        keypair.setCloudId(cloudId);
        keypair = keypairService.createKeypair(keypair);

        KeypairResource resource = new KeypairResource(keypair);
        resource.setUri(getRequestURI()  + "/" + resource.getURLEncodedId(keypair.getId()));

        List<MediaType> accepts = headers.getAcceptableMediaTypes();
        Response response = null;

        // Only the first acceptable type is checked. Accept "application/octet-stream,
        // application/json" returns the private key bytes, while the reverse order returns JSON. A
        // null private key also falls back to JSON.
        if (accepts != null
                && accepts.size() > 0
                && accepts.get(0).equals(MediaType.APPLICATION_OCTET_STREAM_TYPE)
                && (keypair.getPrivateKey() != null)) {
            // String.getBytes encodes with the platform default charset.
            response = Response.ok()
                    .entity(keypair.getPrivateKey().getBytes())
                    .language(locale)
                    .build();
        } else {
            response = Response.ok().entity(resource).language(locale).build();
        }

        Trace.out(response);

        return response;
    }

    /**
     * Uses the same negotiation as createKeypair, but the octet-stream branch returns the public
     * key bytes instead.
     */
    @GET
    @Path("{keypairId}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_OCTET_STREAM})
    public Response getKeypair(@PathParam("keypairId") String keypairId) {
        Keypair keypair = keypairService.getKeypair(keypairId);
        KeypairResource resource = new KeypairResource(keypair);

        List<MediaType> accepts = headers.getAcceptableMediaTypes();
        Response response = null;

        if (accepts != null
            && accepts.size() > 0
            && accepts.get(0).equals(MediaType.APPLICATION_OCTET_STREAM_TYPE)) {
            response = Response.ok().entity(keypair.getPublicKey().getBytes()).language(locale).build();
        } else {
            response = Response.ok().entity(resource).language(locale).build();
        }

        Trace.out(response);

        return response;
    }

    /**
     * Deletes by id and replies 200 with no body; whatever the service throws propagates.
     */
    @DELETE
    @Path("{keypairId}")
    public Response deleteKeypair(@PathParam("keypairId") String keypairId) {
        Locale locale = context.getLocale();
        keypairService.deleteKeypair(keypairId);
        Response response = Response.ok().language(locale).build();
        Trace.out(response);

        return response;
    }

    /**
     * Forwards the injected context to WebService; checked exceptions from field initialisers run
     * within this constructor must be declared here.
     */
    public KeypairWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext) throws KeypairException {
        super(uriInfo, headers, securityContext);
    }

}

package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.rest.client.BaseRequest;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.HttpConnection;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.Assertions;

import java.util.logging.Logger;

/**
 * <p>
 * Represents a client of the OpenStack Glance Image API service which is
 * accessed over HTTP.
 * </p>
 */
public class OpenStackImageServiceByHttp extends OpenStackServiceByHttp {

    private static Logger       logger                          = Log.getInstance();

    // V1 Header prefixes
    public static final String IMAGE_NAME_V1_HEADER             = "X-Image-Meta-Name";
    public static final String IMAGE_OWNER_V1_HEADER            = "X-Image-Meta-Owner";
    public static final String IMAGE_IS_PUBLIC_V1_HEADER        = "X-Image-Meta-Is_public";
    public static final String IMAGE_DISK_FORMAT_V1_HEADER      = "X-Image-Meta-Disk_format";
    public static final String IMAGE_CONTAINER_FORMAT_V1_HEADER = "X-Image-Meta-Container_format";
    public static final String IMAGE_MIN_DISK_V1_HEADER         = "X-Image-Meta-Min_disk";
    public static final String IMAGE_MIN_RAM_V1_HEADER          = "X-Image-Meta-Min_ram";
    public static final String IMAGE_PROTECTED_V1_HEADER		= "X-Image-Meta-Protected";
    /**
     * Each custom image property gets its own header, made of this prefix followed by the property
     * name.
     */
    public static final String IMAGE_PROPERTY_PREFIX_V1_HEADER  = "X-Image-Meta-Property-";
    public static final String IMAGE_PURGE_PROPERTIES_V1_HEADER = "X-Glance-Registry-Purge-Props";
    public static final String IMAGE_API_VERSION_V1             = "v1";

    /**
     * Prefixed to every admin request path in place of the version given to the superclass.
     */
    private String             defaultVersion;

    /**
     * <p>
     * Creates a new service instance for performing default operations for the
     * associated tenant.
     * </p>
     * 
     * @param connection
     *            The HTTP connection required for accessing the remote service.
     *            This is an active connection ready for use.
     * @param baseUri
     *            What is the base path for OpenStack services.
     * @param defaultVersion
     *            The default version that should be used by this service.
     * @param access
     *            An instance of an access to the remote service and with the
     *            appropriate permissions and configurations associated with it.
     *            This can not be null.
     */
    public OpenStackImageServiceByHttp(HttpConnection connection, String baseUri, String defaultVersion,
            Access access) {
        // An empty version makes getBaseRootPath return baseUri unchanged, so the API version is
        // chosen per request. The v1 calls spell it out, and the admin calls prepend
        // defaultVersion.
        super(connection, baseUri, "", access);
        this.defaultVersion = defaultVersion;

        // The superclass accepts a null access, but this client requires one. The check must
        // follow the super call.
        Assertions.assertNotNull(Access.class, "access", access);
        logger.fine("Created OpenStack Image Service connection to " + getBaseURI() + " for tenant ID "
                + " [" + connection.toString() + "] using default version " + defaultVersion);
    }

    public Response getVersion() throws ConnectionFailureException {
        return validateResponse(get("/"));
    }

    /**
     * Glance v1 answers HEAD with the image metadata in the X-Image-Meta-* response headers named
     * by the constants above.
     */
    public Response getV1Image(String imageUUID) throws ConnectionFailureException {
        return validateResponse(head("v1/images/" + imageUUID));
    }

    public Response updateV1ImageAttributes(String imageUUID, Request request) throws ConnectionFailureException {
        return validateResponse(put("v1/images/" + imageUUID, request));
    }

    public Response importV1Image(BaseRequest request) throws ConnectionFailureException {
        return validateResponse(post("v1/images", request));
    }

    @Override
    public Response performAdminGetRequest(String url) throws ConnectionFailureException {
        // defaultVersion is joined to url with no separator and no tenant segment, unlike the
        // inherited form. For example, "v2" and "/images" give "v2/images".
        return validateResponse(get(defaultVersion + url));
    }

    @Override
    public Response performAdminPutRequest(String resourceURI, Request request) throws ConnectionFailureException {
        return validateResponse(put(defaultVersion + resourceURI, request));
    }

    @Override
    public Response performAdminPostRequest(String resourceURI, BaseRequest request) throws ConnectionFailureException {
        return validateResponse(post(defaultVersion + resourceURI, request));
    }

    public Response performAdminPatchRequest(String resourceURI, BaseRequest request) throws ConnectionFailureException {
        return validateResponse(patch(defaultVersion + resourceURI, request));
    }

    @Override
    public Response performAdminDeleteRequest(String resourceURI) throws ConnectionFailureException {
        return validateResponse(delete(defaultVersion + resourceURI));
    }
}

/*
 * Exposes the image library over JAX-RS under the appliances path. It lists, fetches, copies or
 * snapshots, updates and deletes images, and serves their deployment definitions, creation logs
 * and the deployment targets that can host them. Each endpoint reads the request locale from the
 * inherited context and turns bad path or query input into BadRequestException or
 * ResourceNotFoundException. It then delegates to ImageLibraryServices or DeploymentServices and
 * wraps the result in a resource object carrying the request URI and locale. createImage and the
 * two PUT endpoints first ask DeletingCloudValidator whether the affected cloud is being deleted,
 * and refuse the call if it is. Most handlers bracket their work with Trace.in and Trace.out.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.resources.DeploymentDefinitionResource;
import com.ibm.cfs.api.resources.DeploymentTargetsResource;
import com.ibm.cfs.api.resources.ImageResource;
import com.ibm.cfs.api.resources.ImagesResource;
import com.ibm.cfs.api.resources.LogsResource;
import com.ibm.cfs.api.utils.DeletingCloudValidator;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.app.services.exceptions.ProjectException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.app.services.exceptions.ValidationException;
import com.ibm.cfs.cloud.exceptions.CloudOperationNotSupportedException;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Image.Attribute;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Pagination.Order;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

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

@Path("/appliances")
public class ImagesWebService extends WebService {

    /**
     * Upper bound quoted back to clients as the third argument of the parameter.positive error
     * message; the range check itself is done by Pagination.isValid, not against this constant.
     */
    private static final int MAXIMUM_VALUE = Integer.MAX_VALUE;

    /**
     * Field initialisers run after the super(...) call in the constructor returns, so these
     * lookups see the cfs and context members the base class provides for this request.
     */
    private ImageLibraryServices imageLibrary = cfs.getImageLibraryServices(context);
    private DeploymentServices deploymentServices = cfs.getDeploymentServices(context);
    /**
     * Reports whether the cloud behind a deployment or image is being deleted; callers answer true
     * with error.deleting.cloud.operation.
     */
    private final DeletingCloudValidator deletingCloudValidator = new DeletingCloudValidator(context);

    /**
     * Injected per request by JAX-RS and only handed to Trace.in.
     */
    @Context
    private Request request;

    /**
     * Only forwards the injected request context to WebService; checked exceptions raised by field
     * initialisers run as part of this constructor, so they must be declared here.
     */
    public ImagesWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext) throws DeploymentException, ImageLibraryException {

        super(uriInfo, headers, securityContext);

    }

    /**
     * Turns a null lookup result into ResourceNotFoundException carrying the requested id, so
     * callers can use the returned image without a null check.
     */
    private Image findImage(String id) throws ImageLibraryException {
        Image image = imageLibrary.getImage(id);
        Locale locale = context.getLocale();

        if (image == null) {
            throw new ResourceNotFoundException(id, locale);
        }
        return image;
    }

    /* -- APIs -- */

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getImages(
            @Deprecated @QueryParam("user") String userName,
            @DefaultValue("0") @QueryParam("start") int start,
            @DefaultValue("0") @QueryParam("count") int count,
            @DefaultValue("CHANGEDDATE") @QueryParam("sortBy") String sortBy,
            @DefaultValue("desc") @QueryParam("order") String orderDirection,
            @DefaultValue("*") @QueryParam("architecture") String architectureFilter,
            @DefaultValue("*") @QueryParam("cloudGroupId") String cloudGroupFilter,
            @DefaultValue("*") @QueryParam("isMaster") String masterImageFilter,
            @DefaultValue("*") @QueryParam("domainId") String domainIdFilter) throws UserException {

        // sortBy and order are upper-cased and matched by name against the Attribute and Order
        // enums, e.g. sortBy=changeddate and order=desc become CHANGEDDATE and DESC. A name
        // missing from either enum gives BadRequestException. The four filters default to "*" and
        // are added to the pagination object exactly as received.
        Trace.in(context, request, uriInfo);

        List<Image> coreImages = new ArrayList<Image>();
        Locale requestedLocale = context.getLocale();

        if (!Pagination.isValid(start, count)) {
            // start, count and MAXIMUM_VALUE fill the message's three placeholders, so the client
            // sees what it sent and the allowed upper bound.
            throw new BadRequestException(locale, "parameter.positive", new Integer(start), new Integer(count), new Integer(MAXIMUM_VALUE));
        }

        Attribute sortByAttribute = null;
        Order SortDirection = null;
        // valueOf throws IllegalArgumentException for an unknown name; catching it turns a bad
        // query value into BadRequestException instead of letting it propagate.
        try {
            sortByAttribute = Attribute.valueOf(sortBy.toUpperCase());
        } catch (IllegalArgumentException e) {
           throw new BadRequestException(locale, "sortBy.does.not.exist", new Object[] { sortBy });
        }
        try {
            SortDirection = Order.valueOf(orderDirection.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(locale, "invalid.sort.criteria", new Object[] { orderDirection });
        }

        Pagination pagination = new Pagination(start, count, SortDirection, sortByAttribute);
        pagination.addFilter(Image.Attribute.ARCHITECTURE, architectureFilter);
        pagination.addFilter(Image.Attribute.CLOUDGROUPID, cloudGroupFilter);
        pagination.addFilter(Image.Attribute.ISMASTER, masterImageFilter);
        pagination.addFilter(Image.Attribute.DOMAINID, domainIdFilter);

        // The result replaces the empty list created above. The pagination object is read after
        // this call, so the total reflects whatever the library recorded on it here.
        coreImages = imageLibrary.getImages(context.getUser(), pagination);

        ImagesResource images = new ImagesResource(coreImages);
        images.setUri(getRequestURI());
        images.setLocale(requestedLocale);
        // The total comes from the pagination, not from coreImages.size() as in getImageCopies.
        images.setTotal(pagination.getTotal());

        Response response = Response.ok().entity(images).language(requestedLocale).build();
        Trace.out(response);

        return response;
    }

    /**
     * The body selects one of two ways to create an image: a snapshot of a deployment when
     * deploymentId is set, or a copy of an existing image when imageId is set. The reply is 201
     * with the new id appended to the request URI as its location and a localized plain-text
     * success message.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response createImage(ImageResource imageResource) throws DeploymentException, ProjectException, ImageLibraryException {
        Trace.in(context, request, uriInfo, imageResource);
        String deploymentId = imageResource.getDeploymentId();
        String imageId = imageResource.getImageId();
        String imageName = imageResource.getName();
        Locale locale = context.getLocale();

        // Exactly one of the two ids must be present. For example, {deploymentId:"d1"} passes,
        // while both ids set or neither set is rejected.
        if (((deploymentId == null) && (imageId == null))
            || ((deploymentId != null) && (imageId != null))) {
            throw new BadRequestException(locale, "exception.create.appliance.id.value");
        }

        String newId = null;

        if (deploymentId != null) {
            // The deleting-cloud check is keyed by deployment here and by source image in the copy
            // branch, so each path tests the cloud it touches.
            if (deletingCloudValidator.checkDeletingStateByInstanceId(deploymentId)) {
                throw new BadRequestException(locale, "error.deleting.cloud.operation");
            }

            String repositoryId = imageResource.getRepositoryId();

            // Three snapshot variants. With no repository and no name, a null name is passed. A
            // name alone is passed with the deployment id. Once a repository id is present, the
            // name and the body's deployment definition are passed along with it.
            if ((repositoryId == null) && (imageName == null)) {
                newId = deploymentServices.takeDeploymentSnapshot(deploymentId, null);
            } else if (repositoryId == null) {
                newId = deploymentServices.takeDeploymentSnapshot(deploymentId, imageName);
            } else {
                newId = deploymentServices.takeDeploymentSnapshot(deploymentId, imageName, repositoryId, imageResource.getDefinition());
            }
        } else {
            if (deletingCloudValidator.checkDeletingStateByImageId(imageId)) {
                throw new BadRequestException(locale, "error.deleting.cloud.operation");
            }

            // The copy's name, description and project come from the request body's base image,
            // not from the source image.
            newId = imageLibrary.copyImage(imageId, imageResource.getBaseObject().getName(),
                                           imageResource.getBaseObject().getDescription(),
                                           imageResource.getBaseObject().getProject());
        }

        // For example, a POST to .../appliances that yields id 42 answers with location
        // .../appliances/42.
        Response response = Response.created(URI.create(getRequestURI() + "/" + newId))
            .type(MediaType.TEXT_PLAIN)
            .entity(MESSAGES.getString(locale, "success")).language(locale)
            .build();
        Trace.out(response);

        return response;
    }

    /**
     * Returns one image as JSON; an unknown id surfaces as ResourceNotFoundException through
     * findImage.
     */
    @GET
    @Path("{applianceId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getImage(@PathParam("applianceId") String applianceId) throws ImageLibraryException {
        Trace.in(context, request, uriInfo);

        Image image = findImage(applianceId);

        ImageResource imageResource = new ImageResource(image);
        imageResource.setUri(getRequestURI());
        Locale requestedLocale = context.getLocale();
        imageResource.setLocale(requestedLocale);

        Response response = Response.ok().entity(imageResource).language(requestedLocale).build();
        Trace.out(response);

        return response;
    }

    /**
     * Lists copies of one image, with the same paging and sort parsing as getImages but no
     * filters. The source image is looked up before the query parameters are checked, so an
     * unknown id is reported ahead of bad paging values.
     */
    @GET
    @Path("{applianceId}/copies")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getImageCopies(@PathParam("applianceId") String applianceId,
                                    @DefaultValue("0") @QueryParam("start") int start,
                                    @DefaultValue("0") @QueryParam("count") int count,
                                    @DefaultValue("CHANGEDDATE") @QueryParam("sortBy") String sortBy,
                                    @DefaultValue("desc") @QueryParam("order") String orderDirection) throws ImageLibraryException {
        Trace.in(context, request, uriInfo);
        Image image = imageLibrary.getImage(applianceId);
        Locale locale = context.getLocale();

        if (image == null) {
            throw new ResourceNotFoundException(applianceId, locale);
        }

        if (!Pagination.isValid(start, count)) {
            throw new BadRequestException(locale, "parameter.positive", new Integer(start), new Integer(count), new Integer(MAXIMUM_VALUE));
        }

        Attribute sortByAttribute = null;
        Order SortDirection = null;
        try {
            sortByAttribute = Attribute.valueOf(sortBy.toUpperCase());
        } catch (IllegalArgumentException e) {
           throw new BadRequestException(locale, "sortBy.does.not.exist", new Object[] { sortBy });
        }
        try {
            SortDirection = Order.valueOf(orderDirection.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(locale, "invalid.sort.criteria", new Object[] { orderDirection });
        }

        Pagination pagination = new Pagination(start, count, SortDirection, sortByAttribute);

        List<Image> images = imageLibrary.getImageCopies(applianceId, pagination);

        ImagesResource imagesResource = new ImagesResource(images);
        // Points at the appliances collection under the base URI rather than at this copies
        // sub-path.
        imagesResource.setUri(uriInfo.getBaseUri().toString() + "/appliances");
        Locale requestedLocale = context.getLocale();
        imagesResource.setLocale(requestedLocale);
        // The size of the returned list, so it counts only the items in this page.
        imagesResource.setTotal(images.size());

        return Response.ok().entity(imagesResource).language(requestedLocale).build();
    }

    /**
     * Updates an image from the JSON body. The path id is written onto the body's image, so it
     * overrides any id the body carried.
     */
    @PUT
    @Path("{applianceId}")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateImage(@PathParam("applianceId") String applianceId, ImageResource imageResource)
            throws ImageLibraryException, ProjectException, ValidationException {
        Trace.in(context, request, uriInfo, imageResource);

        if (deletingCloudValidator.checkDeletingStateByImageId(applianceId)) {
            throw new BadRequestException(this.locale, "error.deleting.cloud.operation");
        }

        Image image = imageResource.getBaseObject();
        image.setId(applianceId);

        // Only runs once the deleting-cloud check has passed; the whole body object is handed to
        // the library as the new state.
        imageLibrary.updateImage(image);

        Locale locale = context.getLocale();
        Response response = Response.ok()
            .type(MediaType.TEXT_PLAIN)
            .entity(MESSAGES.getString(locale, "success")).language(locale)
            .build();
        Trace.out(response);
        return response;
    }

    /**
     * Deletes an image. A CloudOperationNotSupportedException becomes BadRequestException with its
     * message localized for this request, and other library failures propagate unchanged.
     */
    @DELETE
    @Path("{applianceId}")
    public Response deleteImage(@PathParam("applianceId") String applianceId) throws ImageLibraryException {

        Trace.in(context, request, uriInfo);

        Locale locale = context.getLocale();

        try {
            imageLibrary.deleteImage(applianceId);
        } catch (CloudOperationNotSupportedException e) {
            throw new BadRequestException(e.getLocalizedMessage(locale), e);
        }

        Response response = Response.ok().language(locale).build();
        Trace.out(response);
        return response;
    }

    /**
     * Returns the image's OVA file as the response entity, or NOT_FOUND with a plain-text message.
     * ova.not.found means the image has no OVA recorded, while ova.removed means the recorded file
     * no longer exists on disk.
     */
    private Response downloadOVA(@PathParam("applianceId") String applianceId) throws ImageLibraryException {
        Locale locale = context.getLocale();
        Image image = findImage(applianceId);

        File ova = image.getOva();

        if (ova == null) {
            return Response.status(Response.Status.NOT_FOUND).type(MediaType.TEXT_PLAIN).entity(MESSAGES.getString(locale, "ova.not.found", new Object[] { applianceId })).language(locale).build();
        }

        if (!ova.exists()) {
            return Response.status(Response.Status.NOT_FOUND).type(MediaType.TEXT_PLAIN).entity(MESSAGES.getString(locale, "ova.removed", new Object[] { applianceId })).language(locale).build();
        }

        return Response.ok().entity(ova).language(locale).build();
    }

    /**
     * Streams an uploaded OVA into the library and logs how long the update took.
     */
    private Response uploadOVA(@PathParam("applianceId") String applianceId, InputStream ovaStream)
            throws ImageLibraryException, ProjectException, ValidationException {
        Locale locale = context.getLocale();
        // Called only to reject an unknown id before any data is sent.
        findImage(applianceId);

        // A new Image holding just the id and the stream is sent, so the update carries no other
        // image fields.
        Image imageWithOVA = new Image(applianceId);
        imageWithOVA.setOVAInputStream(ovaStream);
        long start = System.currentTimeMillis();
        imageLibrary.updateImage(imageWithOVA);
        long end = System.currentTimeMillis();

        // Elapsed milliseconds are formatted as a time of day from the epoch. For example, 90500
        // ms prints as "00 hours, 01 mins, 30 seconds, 500 milliseconds". HH is hour of day, so 25
        // hours prints as 01 hours.
        DateFormat df = new SimpleDateFormat("HH 'hours,' mm 'mins,' ss 'seconds,' SS 'milliseconds'");
        df.setTimeZone(TimeZone.getTimeZone("GMT+0")); // format the elapsed time without a local time zone offset

        Log.getInstance().info(MESSAGES.getString(locale, "imported.images.in") + df.format(new Date(end - start)));

        return Response.ok().type(MediaType.TEXT_PLAIN).entity(MESSAGES.getString(locale, "success")).language(locale).build();
    }

    /**
     * Returns the deployment definition attached to an image. It reads the image through
     * getImageWithDefinition rather than getImage, and a null result becomes
     * ResourceNotFoundException.
     */
    @GET
    @Path("{applianceId}/customization")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getImageDefinition(@PathParam("applianceId") String applianceId) throws ImageLibraryException {
        Trace.in(context, request, uriInfo);
        Locale locale = context.getLocale();
        Image image = imageLibrary.getImageWithDefinition(applianceId);

        if (image == null) {
            throw new ResourceNotFoundException(applianceId, locale);
        }

        DeploymentDefinitionResource ddr = new DeploymentDefinitionResource(image.getDeploymentDefinition());
        ddr.setUri(getRequestURI());
        ddr.setLocale(locale);

        Response response = Response.ok().entity(ddr).language(locale).build();
        Trace.out(response);

        return response;
    }

    /**
     * Lists deployment targets for an image, optionally keeping only those with enough free
     * capacity. memory and cpu are parsed as BigDecimal. Non-numeric or negative values are
     * rejected, while zero is accepted.
     */
    @GET
    @Path("{applianceId}/targets")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDeploymentTargets(@PathParam("applianceId") String applianceId, @QueryParam("memory") String memory, @QueryParam("cpu") String cpu)
            throws ImageLibraryException {
        Trace.in(context, request, uriInfo);

        BigDecimal desiredMem = null;
        BigDecimal desiredCPU = null;

        if (memory != null) {
            try {
                desiredMem = new BigDecimal(memory);
            } catch (NumberFormatException e) {
                throw new BadRequestException(this.locale, "illegal.memory.parameter");
            }
            if (desiredMem.signum() == -1)
                throw new BadRequestException(this.locale, "illegal.memory.parameter");
        }

        if (cpu != null) {
            try {
                desiredCPU = new BigDecimal(cpu);
            } catch (NumberFormatException e) {
                throw new BadRequestException(this.locale, "illegal.cpu.parameter");
            }
            if (desiredCPU.signum() == -1)
                throw new BadRequestException(this.locale, "illegal.cpu.parameter");
        }

        List<DeploymentTarget> dstTargets = null;
        List<DeploymentTarget> targets = imageLibrary.getDeploymentTargets(applianceId);

        // filter out targets with not enough cpu or memory
        if (desiredMem == null && desiredCPU == null) {
            // With neither bound given, the library's list is returned as is.
            dstTargets = targets;
        } else {
            // When only one bound is given, the other becomes Integer.MIN_VALUE so its comparison
            // passes for any free capacity not below that value. For example, memory=2048 alone
            // keeps every target with at least 2048 free memory, whatever its CPU.
            desiredMem = (desiredMem != null) ? desiredMem : BigDecimal.valueOf(Integer.MIN_VALUE);
            desiredCPU = (desiredCPU != null) ? desiredCPU : BigDecimal.valueOf(Integer.MIN_VALUE);
            dstTargets = filterTargets(targets, desiredCPU, desiredMem);
        }

        DeploymentTargetsResource targetsResource = new DeploymentTargetsResource(dstTargets);
        targetsResource.setUri(getRequestURI());
        Locale locale = context.getLocale();
        targetsResource.setLocale(locale);

        Response response = Response.ok().entity(targetsResource).language(locale).build();
        Trace.out(response);

        return response;
    }

    /**
     * Replaces an image's deployment definition. A fresh Image holding only the id and the
     * definition is passed to updateImage, the same single-aspect pattern uploadOVA uses.
     */
    @PUT
    @Path("{applianceId}/customization")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response updateImageDefinition(@PathParam("applianceId") String applianceId, DeploymentDefinitionResource definitionResource)
            throws ImageLibraryException, ProjectException, ValidationException {
        Trace.in(context, request, uriInfo, definitionResource);

        if (deletingCloudValidator.checkDeletingStateByImageId(applianceId)) {
            throw new BadRequestException(this.locale, "error.deleting.cloud.operation");
        }

        DeploymentDefinition definition = definitionResource.getBaseObject();

        Image image = new Image();
        image.setId(applianceId);
        image.setDeploymentDefinition(definition);

        imageLibrary.updateImage(image);

        Locale locale = context.getLocale();
        Response response = Response.ok()
            .type(MediaType.TEXT_PLAIN)
            .entity(MESSAGES.getString(locale, "success"))
            .language(locale).build();
        Trace.out(response);
        return response;
    }

    /**
     * Returns the image's creation logs; unlike the other resources here, the LogsResource gets a
     * URI but no locale.
     */
    @GET
    @Path("{applianceId}/log")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getImageLogs(@PathParam("applianceId") String applianceId) throws ImageLibraryException {
        Trace.in(context, request, uriInfo);
        Locale locale = context.getLocale();

        Image image = imageLibrary.getImage(applianceId);

        if (image == null) {
            throw new ResourceNotFoundException(applianceId, locale);
        }

        LogsResource resource = new LogsResource(image.getCreationLogs());
        resource.setUri(getRequestURI());
        Response response = Response.ok().entity(resource).language(locale).build();
        Trace.out(response);

        return response;
    }

    /**
     * Delegates directly to the library, with no existence lookup or deleting-cloud check, so the
     * library decides how an unknown id is handled.
     */
    @DELETE
    @Path("{applianceId}/customization")
    public Response resetsImageDefinition(@PathParam("applianceId") String applianceId) throws ImageLibraryException {
        Trace.in(context, request, uriInfo);
        imageLibrary.resetImageDefinition(applianceId);
        Locale locale = context.getLocale();
        Response response = Response.ok()
            .type(MediaType.TEXT_PLAIN)
            .entity(MESSAGES.getString(locale, "success"))
            .language(locale).build();
        Trace.out(response);

        return response;
    }

    /* -- Helper methods -- */

    private List<DeploymentTarget> filterTargets(List<DeploymentTarget> targets, BigDecimal cpu, BigDecimal memory) {
        // Keeps the input order, copying each target that verifyQualifiedTarget accepts into a new
        // list; an empty input yields an empty list.
        List<DeploymentTarget> dstTargets = new ArrayList<DeploymentTarget>();

        for (DeploymentTarget target : targets) {
            if (verifyQualifiedTarget(target, cpu, memory))
                dstTargets.add(target);
        }
        return dstTargets;
    }

    /**
     * A target qualifies when both requested amounts fit in its free capacity, meaning total minus
     * used. For example, total CPU 8 and used 6 leave 2, so cpu=2 passes (compareTo is 0) and
     * cpu=2.5 fails. Memory is tested the same way, and both tests must pass.
     */
    private boolean verifyQualifiedTarget(DeploymentTarget target, BigDecimal desiredCpu, BigDecimal desiredMem) {
        BigDecimal totalCpu = new BigDecimal(target.getTotalCPU());
        BigDecimal usedCpu = new BigDecimal(target.getUsedCPU());
        BigDecimal totalMem = new BigDecimal(target.getTotalMEM());
        BigDecimal usedMem = new BigDecimal(target.getUsedMEM());

        if ((desiredCpu.compareTo(totalCpu.subtract(usedCpu)) <= 0)
                && (desiredMem.compareTo(totalMem.subtract(usedMem)) <= 0))
            return true;
        return false;
    }

}

package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.BackupResource;
import com.ibm.cfs.api.resources.BackupsResource;
import com.ibm.cfs.api.resources.CapabilitiesResource;
import com.ibm.cfs.api.resources.DeploymentDefinitionResource;
import com.ibm.cfs.api.resources.LogsResource;
import com.ibm.cfs.api.resources.NetworkResource;
import com.ibm.cfs.api.resources.NetworksResource;
import com.ibm.cfs.api.resources.RepositoriesResource;
import com.ibm.cfs.api.resources.SnapshotResource;
import com.ibm.cfs.api.resources.SnapshotsResource;
import com.ibm.cfs.api.resources.StorageResource;
import com.ibm.cfs.api.resources.StoragesResource;
import com.ibm.cfs.api.resources.VirtualServerResource;
import com.ibm.cfs.api.resources.VirtualServersResource;
import com.ibm.cfs.api.resources.VolumeResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.app.services.exceptions.VirtualMachineException;
import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.util.ResourceUtils;

import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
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
 * Contains all of the methods annotated {@link Path} for REST invocation.  These are the
 * REST APIs available for use within the DYA environment.
 *
 */
@Path("/virtualServers")
public class VirtualServersWebService extends WebService {

	private DeploymentServices deploymentServices;
	
	/**
	 * The injected Request is used only for tracing.
	 */
	@Context private Request request;


	public VirtualServersWebService(
			@Context UriInfo uriInfo, 
			@Context HttpHeaders headers, 
			@Context SecurityContext security) throws DeploymentException {
		super(uriInfo, headers, security);
		// context and cfs are inherited and set by the superclass constructor, so they can be used
		// only after super has run. A failure to get the services aborts creation of the resource
		// with DeploymentException.
		this.deploymentServices = cfs.getDeploymentServices(context);
	}

	/**
	 * 
	 * GET /virtualServers
	 *
	 * Returns an HTTP response containing all of the Virtual Servers in the
	 * environment.
	 * 
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVirtualServers() {
		// Trace.out is reached only on a normal return. Exceptions thrown below leave the trace
		// without a matching out entry.
		Trace.in(context, request, uriInfo);
		List<VirtualServer> virtualServers = deploymentServices.getVirtualServers();
		Locale requestedLocale = context.getLocale();
		VirtualServersResource virtualServersResource = new VirtualServersResource(virtualServers);
		virtualServersResource.setUri(getRequestURI());
		virtualServersResource.setLocale(requestedLocale);
		// The Content-Language header uses the same locale the resource was set to, so the body
		// and the header agree.
		Response response = Response.ok().entity(virtualServersResource).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * 
	 * GET /virtualServers/{serverID}
	 *
	 * Returns an HTTP response containing the Virtual Server in the environment with the 
	 * id of {serverID} or error message.
	 * 
	 */
	@GET
	@Path("{serverID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVirtualServerByID(
			@PathParam("serverID") String serverID) {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		VirtualServer virtualServer = deploymentServices.getVirtualServer(serverID);
		if (virtualServer == null) {
			// A missing server becomes 404 here, not an empty 200.
			throw new ResourceNotFoundException(serverID, requestedLocale);
		}
		VirtualServerResource virtualServerResource = new VirtualServerResource(virtualServer);
		virtualServerResource.setUri(getRequestURI());
		virtualServerResource.setLocale(requestedLocale);
		Response response = Response.ok().entity(virtualServerResource).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * 
	 * GET /virtualServers/{serverID}/storages
	 *
	 * Returns an HTTP response JSON Array of {@link Storage} if the Virtual Server identified via serverID is Found
	 * Otherwise returns an error response
	 * @throws DeploymentException 
	 * 
	 */
	@GET
	@Path("{serverID}/storages")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getStorages(
			@PathParam("serverID") String serverId) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();

		// Unlike the single-server GET, no null check is made here; an empty list is returned as
		// an empty collection.
		List<Storage> storages = deploymentServices.getStoragesFromVirtualServer(serverId);

		StoragesResource storagesResource = new StoragesResource(storages);
		storagesResource.setUri(getRequestURI());
		storagesResource.setLocale(requestedLocale);
		Response response = Response.ok().entity(storagesResource).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}
	
	
	/**
	 * 
	 * GET /virtualServers/{serverID}/storages/{storageID}
	 *
	 * Returns an HTTP response using the single Storage as a JSON object Found if the Virtual Server identified by {@code serverID} and
	 * the Storage described by {@code storageID} is Found.  Otherwise returns Status.NOT_FOUND.
	 * @throws DeploymentException 
	 * 
	 */
	@GET
	@Path("{serverID}/storages/{storageID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getStoragesByID(
			@PathParam("serverID") String serverId, 
			@PathParam("storageID") String storageId) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		List<Storage> storages = deploymentServices.getStoragesFromVirtualServer(serverId);

		// The storage must appear in this server's own list, so a storageID that belongs to
		// another server gives 404.
		Storage storage = ResourceUtils.findResource(storages, storageId);
		if (storage == null) {
			throw new ResourceNotFoundException(storageId, requestedLocale);
		}
		StorageResource storageResource = new StorageResource(storage);
		storageResource.setUri(getRequestURI());
		storageResource.setLocale(requestedLocale);
		Response response = Response.ok().entity(storageResource).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}
	
	/**
	 * 
	 * POST /virtualServers/{serverID}/storages
	 *
	 * Returns an HTTP response containing the newly created Storage from the specified JSON object.  Returns 
	 * error message if unable to create new storage.
	 * @throws DeploymentException 
	 * 
	 */
	@POST
	@Path("{serverID}/storages")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response attachStorage(
			@PathParam("serverID") String serverId, StorageResource storageRes) throws DeploymentException {
		Trace.in(context, request, uriInfo, storageRes);
		Locale requestedLocale = context.getLocale();
		String storageId = null;
		try {
			storageId = deploymentServices.attachStorage(serverId, storageRes.getBaseObject());
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(locale,
					MESSAGES.getDetailedMessage("illegal.storage.parameter"));
		} catch (VirtualMachineException vme) {
			throw new BadRequestException(locale,
					MESSAGES.getDetailedMessage("exception.attach.storage.vs.nofound"));
		}
		// The Location header joins the request URI and the id returned by attachStorage. For
		// example, POST /virtualServers/vs1/storages returning id "st2" gives
		// .../virtualServers/vs1/storages/st2. The id is not encoded.
		String storceURI = getRequestURI() + "/" + storageId;
		Response response = Response.created(URI.create(storceURI)).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}
	
	/**  
	 * 
	 * DELETE /virtualServers/{serverID}/storages/{storageID}
	 *
	 * Detaches the storage from the Virtual Server if the detachOnly parameter is true.  Otherwise, removes the storage.
	 * A detached storage can be reattached and will remain available for use after being detached from a Virtual Server.
	 * 
	 * @throws DeploymentException 
	 */
	@DELETE
	@Path("{serverID}/storages/{storageID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response detachStorage(
			@PathParam("serverID") String serverId, 
			@PathParam("storageID") String storageId,
			@QueryParam("detachOnly") boolean detachOnly)  throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		try {
			// detachOnly is a primitive boolean query parameter, so when it is absent it arrives
			// as false and the storage is removed, not just detached. Only ?detachOnly=true keeps
			// the storage for reattaching.
			deploymentServices.detachStorage(serverId, storageId, detachOnly);
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(locale, MESSAGES.getDetailedMessage("illegal.storage.parameter"));
		} catch(VirtualMachineException vme) {
			throw new BadRequestException(locale, MESSAGES.getDetailedMessage("exception.detach.storage.vs.nofound"));
		}
		Response response = Response.ok().language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * 
	 * GET /virtualServers/{serverID}/snapshots
	 *
	 * Returns an HTTP response containing the Snapshots for the specified Virtual Server.  Returns 
	 * error message if unable to return Snapshots for the specified Virtual Server.
	 * @throws DeploymentException 
	 * 
	 */
	@GET
	@Path("{serverID}/snapshots")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getSnapshots(
			@PathParam("serverID") String serverId) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		List<Snapshot> snapshots = deploymentServices.getVirtualServerSnapshots(serverId);
		SnapshotsResource snapshotsResource = new SnapshotsResource(snapshots);
		snapshotsResource.setUri(getRequestURI());
		snapshotsResource.setLocale(requestedLocale);
		Response response = Response.ok().entity(snapshotsResource).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * 
	 * GET /virtualServers/{serverID}/snapshots/{snapshotID}
	 *
	 * Returns an HTTP response containing the Snapshot for the specified Virtual Server and Snapshot.  Returns 
	 * error message if unable to return Snapshot for the specified Virtual Server.
	 * @throws DeploymentException
	 * 
	 */
	@GET
	@Path("{serverID}/snapshots/{snapshotID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getSnapshotByID(
			@PathParam("serverID") String serverId, 
			@PathParam("snapshotID") String snapshotId) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		List<Snapshot> snapshots = deploymentServices.getVirtualServerSnapshots(serverId);
		// Lookup is limited to this server's snapshots, so a snapshot of another server gives 404.
		Snapshot snapshot = ResourceUtils.findResource(snapshots, snapshotId);
		if (snapshot == null) {
			throw new ResourceNotFoundException(snapshotId, requestedLocale); 
		}
		SnapshotResource snapshotResource = new SnapshotResource(snapshot);
		snapshotResource.setUri(getRequestURI());
		snapshotResource.setLocale(requestedLocale);
		Response response = Response.ok().entity(snapshotResource).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}
	
	/**
	 * 
	 * DELETE /virtualServers/{serverID}/snapshots/{snapshotID}
	 *
	 * Removes the Snapshot identified by snapshotId from the specified Virtual Server.
	 * 
	 * @throws DeploymentException
	 */
	@DELETE
	@Path("{serverID}/snapshots/{snapshotID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteSnapshotByID(
			@PathParam("serverID") String serverId,
			@PathParam("snapshotID") String snapshotId) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		// deleteVirtualServerSnapshot takes only the snapshot id, so this check is what ties the
		// serverID in the path to the delete; without it any snapshot could be removed through any
		// server's URL. A snapshot not listed for the server gives 404 and nothing is deleted.
		requireServerSnapshot(serverId, snapshotId, requestedLocale);
		deploymentServices.deleteVirtualServerSnapshot(snapshotId);
		Response response = Response.ok().language(requestedLocale).build();
		Trace.out(response);
		return response;
	}
	
	/**
	 * 
	 * PUT /virtualServers/{serverID}/snapshots/{snapshotID}
	 *
	 * Reverts the specified Virtual Server to Snapshot specified by snapshotId.
	 * 
	 * @throws DeploymentException
	 */
	@PUT
	@Path("{serverID}/snapshots/{snapshotID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response revertToVirtualServerSnapshot(@PathParam("serverID") String serverId,
			@PathParam("snapshotID") String snapshotId, SnapshotResource snapshot) throws DeploymentException {
		Trace.in(context, request, uriInfo, snapshot);
		Locale requestedLocale = context.getLocale();
		String desiredState = snapshot.getDesiredState();
		// Checked before any lookup, so a missing state is reported even when the snapshot would
		// not be found.
		if (desiredState == null) {
			throw new BadRequestException(locale,"no.required.paramater.state.specified");

		}
		// Runs after the desiredState check, so a body without a state always gives 400, even for
		// an unknown server or snapshot. Only the presence of desiredState is tested; its value is
		// never read. The revert call, like the delete, takes only the snapshot id, so ownership
		// must be checked here.
		requireServerSnapshot(serverId, snapshotId, requestedLocale);
		deploymentServices.revertToVirtualServerSnapshot(snapshotId);
		Response response = Response.ok().language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * 
	 * GET /virtualServers/{serverID}/backups/{backupID}
	 *
	 * Returns an HTTP response containing the Backup for the specified Virtual Server and Backup.  Returns 
	 * error message if unable to retrieve backup.
	 * @throws DeploymentException
	 * 
	 */
	@GET
	@Path("{serverID}/backups/{backupID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getBackupByID(@PathParam("serverID") String serverId, 
			@PathParam("backupID") String backupId) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		// Ownership is checked against the server's backup list first. The backup is then fetched
		// again by id, and that lookup can still return null, which also gives 404.
		requireServerBackup(serverId, backupId, requestedLocale);
		Backup backup = deploymentServices.getBackupByID(backupId);
		if (backup == null) {
			throw new ResourceNotFoundException(backupId, requestedLocale); 
		}
		BackupResource backupResource = new BackupResource(backup);
		backupResource.setUri(getRequestURI());
		backupResource.setLocale(requestedLocale);
		Response response = Response.ok().entity(backupResource).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	
	/**
	 * 
	 * POST /virtualServers/{serverID}/backups
	 *
	 * Returns an HTTP response containing the newly backup that is referenced by URI in the response.  Returns 
	 * error message if unable to create backup.
	 * @throws DeploymentException
	 * 
	 */
	@POST
	@Path("{serverID}/backups")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response backupVirtualServer(
			@PathParam("serverID") String serverId, BackupResource backupResource) throws DeploymentException {
		Trace.in(context, request, uriInfo, backupResource);
		Locale requestedLocale = context.getLocale();
		Backup backup = null;
		String backupId = null;
		try {
			// getBaseObject is inside the try, so an IllegalArgumentException from building the
			// Backup also becomes the missing-name 400.
			backup = backupResource.getBaseObject();
			backupId = deploymentServices.backupVirtualServer(serverId, backup.getName(), backup.getDescription());
		} catch (IllegalArgumentException iae) {
			throw new BadRequestException(locale,"no.required.paramater.name.specified");
		}
		// The Location is built from the new backup's id, which the backup call returns.
		String dyaBackupURI = getRequestURI() + "/" + backupId;
		Response response = Response.created(URI.create(dyaBackupURI)).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}
	
	/**
	 * 
	 * POST /virtualServers/{serverID}/snapshots
	 *
	 * Returns an HTTP response containing the newly created Snapshot that is referenced by URI in the response.  Returns 
	 * error message if unable to create new snapshot.
	 * @throws DeploymentException
	 * 
	 */
	@POST
	@Path("{serverID}/snapshots")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response takeVirtualServerSnapshot(
			@PathParam("serverID") String serverId, 
			SnapshotResource snapshotResource) throws DeploymentException {
		Trace.in(context, request, uriInfo, snapshotResource);
		Locale requestedLocale = context.getLocale();
		Snapshot snapshot;
		String snapshotId = null;
		try {
			// An IllegalArgumentException from the conversion or from the service both become the
			// missing-name 400. Properties are passed through as given.
			snapshot = snapshotResource.getBaseObject();
			snapshotId = deploymentServices.takeVirtualServerSnapshot(serverId, snapshot.getName(), snapshot.getDescription(), snapshot.getProperties());
		} catch (IllegalArgumentException iae) {
			throw new BadRequestException(locale, "no.required.paramater.name.specified");
		}
		// Location is the request URI plus the id the snapshot call returns, e.g.
		// .../virtualServers/vs1/snapshots/cloud://c1/snap1.
		String snapshotURI = getRequestURI() + "/" + snapshotId;
		Response response = Response.created(URI.create(snapshotURI)).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}
	
	/**
	 * 
	 * PUT /virtualServers/{serverID}/backups/{backupID}
	 *
	 * Returns an HTTP response if successful in issuing restore to a backup.  Returns error message if 
	 * unable to issue restore request.
	 * @throws DeploymentException
	 * 
	 */
	@PUT
	@Path("{serverID}/backups/{backupID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateBackup(@PathParam("serverID") String serverId,
			@PathParam("backupID") String backupId, BackupResource backupResource) throws DeploymentException {
		Trace.in(context, request, uriInfo, backupResource);
		Locale requestedLocale = context.getLocale();
		String desiredState = backupResource.getDesiredState();
		// Without a desiredState nothing is restored, no ownership check is made, and the answer
		// is still 200. Any non-null state, whatever its value, triggers the restore.
		if (desiredState != null) {
			requireServerBackup(serverId, backupId, requestedLocale);
			deploymentServices.restoreBackup(backupId);
		}
		Response response = Response.ok().language(requestedLocale).build();
		Trace.out(response);
		return response;
	}
	
	/**
	 * 
	 * PUT /virtualServers/{serverID}
	 *
	 * Issues a request to migrate virtual server to another target. An admin user is required.
	 * @throws DeploymentException
	 * 
	 */
	@PUT
	@Path("{serverID}")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response migrateVirtualServer(@PathParam("serverID") String serverId,
			VirtualServerResource vsrs) throws DeploymentException {

		Trace.in(context, request, uriInfo, vsrs);
		// The admin check runs before the body is read, so a non-admin caller gets 401 whatever
		// the body holds.
		if (!context.getUser().isAdmin()) {
			throw new WebServicesException(
					Response.Status.UNAUTHORIZED, 
					locale,
					"exception.unauthorized.admin.user.required");
		}
		Locale requestedLocale = context.getLocale();
		VirtualServer virtualServer = vsrs.getBaseObject();
		// Only a MIGRATING state triggers the migration
		VirtualServer.State virtualServerState = virtualServer.getState();
		// Only a MIGRATING state starts a migration. Any other state, including null, returns 200
		// without doing anything. Calling equals on the constant keeps a null state from throwing.
		if (VirtualServer.State.MIGRATING.equals(virtualServerState)) {
			deploymentServices.migrateVirtualServer(serverId, vsrs.getTarget());
		}
		Response response = Response.ok().language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * 
	 * DELETE /virtualServers/{serverID}/backups/{backupID}
	 *
	 * Removes the Backup identified by backupId from the specified Virtual Server.
	 * @throws DeploymentException
	 * 
	 */
	@DELETE
	@Path("{serverID}/backups/{backupID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteBackupByID(
			@PathParam("serverID") String serverId,
			@PathParam("backupID") String backupId) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		// deleteBackup takes only the backup id; this check keeps the delete scoped to backups
		// listed for serverID in the path.
		requireServerBackup(serverId, backupId, requestedLocale);
		deploymentServices.deleteBackup(backupId);
		Response response = Response.ok().language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * 
	 * GET /virtualServers/{serverID}/backups
	 *
	 * Returns an HTTP response containing the Backups for the specified Virtual Server.  Returns 
	 * error message if unable to return Backups for the specified Virtual Server.
	 * @throws DeploymentException
	 * 
	 */
	@GET
	@Path("{serverID}/backups")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getBackups(@PathParam("serverID") String serverId) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		List<Backup> backups = deploymentServices.getVirtualServerBackups(serverId);
		BackupsResource backupsResource = new BackupsResource(backups);
		backupsResource.setUri(getRequestURI());
		backupsResource.setLocale(requestedLocale);
		Response response = Response.ok().entity(backupsResource).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * 
	 * GET /virtualServers/{serverID}/capabilities
	 *
	 * Returns an HTTP response containing the Virtual Server's capabilities in the environment with the 
	 * id of {serverID} or error message.
	 * 
	 */
	@GET
	@Path("{serverID}/capabilities")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVirtualServerCapabilities(
			@PathParam("serverID") String serverID) {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		VirtualServer virtualServer = deploymentServices.getVirtualServer(serverID);
		if (virtualServer == null) {
			throw new ResourceNotFoundException(serverID, requestedLocale);
		}
		// The capability map is passed as the server holds it. Capabilities absent from the map
		// are simply not listed.
		Map<VirtualServer.Capability, Boolean> capabilitiesMap = virtualServer.getCapabilities();
		CapabilitiesResource capabilitiesResource = new CapabilitiesResource(capabilitiesMap);
		capabilitiesResource.setUri(getRequestURI());
		capabilitiesResource.setLocale(requestedLocale);
		Response response = Response.ok().entity(capabilitiesResource).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * 
	 * GET /virtualServers/{serverID}/networks
	 *
	 * Returns an HTTP response containing the Virtual Server's network in the environment with the 
	 * id of {serverID} or error message.
	 * 
	 */
	@GET
	@Path("{serverID}/networks")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getNetworks(@PathParam("serverID") String serverId) {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		VirtualServer virtualServer = deploymentServices.getVirtualServer(serverId);
		if (virtualServer == null) {
			throw new ResourceNotFoundException(serverId, requestedLocale);
		}
		// Networks come from the server object already fetched, not from a separate service call.
		List<Network> networks = virtualServer.getNetworks();
		NetworksResource networksResource = new NetworksResource(networks);
		networksResource.setUri(getRequestURI());
		networksResource.setLocale(requestedLocale);
		Response response = Response.ok().entity(networksResource).language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	/**
	 * 
	 * GET /virtualServers/{serverID}/networks/{networkID}
	 *
	 * Returns an HTTP response containing the network with the id of {networkID} of the
	 * Virtual Server with the id of {serverID} or error message.
	 * 
	 */
	@GET
	@Path("{serverID}/networks/{networkID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getNetworks(
			@PathParam("serverID") String serverId,
			@PathParam("networkID") String networkId) {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		VirtualServer virtualServer = deploymentServices.getVirtualServer(serverId);
		if (virtualServer == null) {
			throw new ResourceNotFoundException(serverId, requestedLocale);
		}
		List<Network> networks = virtualServer.getNetworks();
		// findNetwork never returns null; it throws ResourceNotFoundException, so no null check
		// follows.
		Network network = findNetwork(networks, networkId);
		NetworkResource networkResource = new NetworkResource(network);
		networkResource.setUri(getRequestURI());
		networkResource.setLocale(requestedLocale);
		 Response response = Response.ok().entity(networkResource).language(requestedLocale).build();
		 Trace.out(response);
		 return response;
	}

	/**
	 * 
	 * GET /virtualServers/{serverID}/repositories
	 *
	 * Returns an HTTP response containing the repositories of the Virtual Server with the
	 * id of {serverID} or error message.
	 * 
	 */
	@GET
	@Path("{serverID}/repositories")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVirtualServerRepositories(@PathParam("serverID") String serverID) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		List<Repository> repositoriesList = deploymentServices.getVirtualServerRepositories(serverID);
		// A null list means the server is unknown and gives 404. An empty list is a valid answer
		// and returns 200 with no repositories.
		if (repositoriesList == null) {
			throw new ResourceNotFoundException(serverID, requestedLocale);
		}
		RepositoriesResource repositoriesResource = new RepositoriesResource(repositoriesList);
		repositoriesResource.setUri(getRequestURI());
		repositoriesResource.setLocale(requestedLocale);
		 Response response = Response.ok().entity(repositoriesResource).language(requestedLocale).build();
		 Trace.out(response);
		 return response;			
	}

	
	/**
	 * 
	 * GET /virtualServers/{serverID}/repositories/{repositoryCloudID}/customization
	 *
	 * Returns an HTTP response containing the deployment definition of the Virtual Server
	 * in the given repository or error message.
	 * 
	 */
	@GET
	@Path("{serverID}/repositories/{repositoryCloudID}/customization")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVirtualServerRepositoryDefinition(
			@PathParam("serverID") String serverID,
			@PathParam("repositoryCloudID") String repositoryCloudID
			) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		DeploymentDefinition dd = deploymentServices.getVirtualServerRepositoryDefinition(serverID, repositoryCloudID);
		// The 404 always names serverID, even when only the repository has no definition.
		if (dd == null) {
			throw new ResourceNotFoundException(serverID, requestedLocale);
		}
		DeploymentDefinitionResource ddResource = new DeploymentDefinitionResource(dd);
		ddResource.setUri(getRequestURI());
		ddResource.setLocale(requestedLocale);
		 Response response = Response.ok().entity(ddResource).language(requestedLocale).build();
		 Trace.out(response);
		 return response;			
	}

	
	/**
	 * 
	 * Finds the network identified by id in the list.  If the network is not found raises ResourceNotFoundException.
	 * 
	 * @param networks list to search
	 * @param networkId id of the network to find
	 * @return network
	 */
	private Network findNetwork(List<Network> networks, String networkId) {
		Locale locale = context.getLocale();
		// The first network whose id equals networkId is returned. The comparison is exact and
		// case-sensitive. An empty list always ends in 404.
		for(Network network : networks) {
			if (network.getId().equals(networkId)) {
				return network;
			}
		}
		throw new ResourceNotFoundException(networkId, locale);
	}

	/**
	 * Raises ResourceNotFoundException if the snapshot does not belong to the Virtual Server.
	 */
	private void requireServerSnapshot(String serverId, String snapshotId, Locale locale) throws DeploymentException {
		List<Snapshot> snapshots = deploymentServices.getVirtualServerSnapshots(serverId);
		// A null list from the service is treated like a missing id, so both give 404 rather than
		// a failure. Matching is done by ResourceUtils.findResource.
		if (snapshots == null || ResourceUtils.findResource(snapshots, snapshotId) == null) {
			throw new ResourceNotFoundException(snapshotId, locale);
		}
	}

	/**
	 * Raises ResourceNotFoundException if the backup does not belong to the Virtual Server.
	 */
	private void requireServerBackup(String serverId, String backupId, Locale locale) throws DeploymentException {
		List<Backup> backups = deploymentServices.getVirtualServerBackups(serverId);
		if (backups == null || ResourceUtils.findResource(backups, backupId) == null) {
			throw new ResourceNotFoundException(backupId, locale);
		}
	}

	/**
	 * 
	 * GET /virtualServers/{serverID}/customization[?dynamicProperties=true]
	 *
	 * Returns an HTTP response containing the customization for the Virtual Server's in the environment with the 
	 * id of {serverID} or error message.
	 * 
	 */
	@GET
	@Path("{serverID}/customization")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVirtualServerCustomization(@PathParam("serverID") String serverId,
			@QueryParam("dynamicProperties") String dynamicProperties) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		// dynamicProperties is passed as the raw query string, null when absent. How the value is
		// read is left to the service.
		DeploymentDefinition dd = deploymentServices.getVirtualServerCustomization(serverId, dynamicProperties);
		DeploymentDefinitionResource ddResource = new DeploymentDefinitionResource(dd);
		ddResource.setUri(getRequestURI());
		ddResource.setLocale(requestedLocale);
		 Response response = Response.ok().entity(ddResource).language(requestedLocale).build();
		 Trace.out(response);
		 return response;			
	}

	
	/**
	 * 
	 * GET /virtualServers/{serverID}/log
	 *
	 * Returns an HTTP response containing the logs of the Virtual Server with the 
	 * id of {serverID} or error message.
	 * 
	 */
	@GET
	@Path("{serverID}/log")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getVirtualServerLogs(@PathParam("serverID") String serverId) throws DeploymentException {
		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		LogsResource lres = new LogsResource(deploymentServices.getVirtualServerLogs(serverId));
		lres.setUri(getRequestURI());
		lres.setLocale(requestedLocale);
		 Response response = Response.ok().entity(lres).language(requestedLocale).build();
		 Trace.out(response);
		 return response;					

	}

	
	/**
	 * Attaches the given volume to the Virtual Server with the id of {serverID}.
	 */
	@POST
	@Path("{serverID}/volumes")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response attachVirtualServerVolume(
			@PathParam("serverID") String serverId,
			VolumeResource vrs) throws DeploymentException, VolumeException {
		Trace.in(context, request, uriInfo, vrs);
		Locale requestedLocale = context.getLocale();
		Volume vol = vrs.getBaseObject();
		try {
			// Only IllegalArgumentException is mapped to 400. A VolumeException from the service
			// propagates to the caller.
			deploymentServices.attachVirtualServerVolume(serverId, vol);
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(locale,
					MESSAGES.getDetailedMessage("illegal.attach.volume.attachment.parameter"));
		}
		Response response = Response.ok().language(requestedLocale).build();
		Trace.out(response);
		return response;
	}

	
	/**
	 * Detaches the volume attachment with the id of {attachmentID} from the Virtual Server.
	 * Answers 202 when accepted, 400 for an illegal or unknown attachment.
	 */
	@DELETE
	@Path("{serverID}/volumes/{attachmentID}")
	public Response detachVirtualServerVolume (
			@PathParam("serverID") String serverId,
			@PathParam("attachmentID") String attachmentId) throws DeploymentException, VolumeException {

		Trace.in(context, request, uriInfo);
		Locale requestedLocale = context.getLocale();
		// Starts as 202 and is switched to 400 only for an illegal argument or an unknown
		// attachment. Other exceptions, including VolumeException, propagate and no response is
		// built here.
		Response.ResponseBuilder responseBuilder = Response.status(Response.Status.ACCEPTED);
		try {
			deploymentServices.detachVirtualServerVolume(serverId, attachmentId);
		} catch (IllegalArgumentException | ResourceDoesNotExistException e) {
			responseBuilder.status(Response.Status.BAD_REQUEST);
		} 
		Response response = responseBuilder.language(requestedLocale).build();
		Trace.out(response);
		return response;
	}
	

}

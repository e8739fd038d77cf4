/*
 * Turns one OpenStack server record into a core Deployment that holds a single VirtualServer,
 * using the flavor, tenant, image and user lists given to the constructor to turn ids into names,
 * CPU and memory figures, architecture and creator. The convert method first maps the server
 * status to a deployment state, then works out the virtual server state from status, power state
 * and that deployment state, so the status switch must run before the state chain and the
 * capability steps. It then fills in virtualization properties and reformats the timestamps.
 * Capabilities are set last, and the hypervisor-specific blocks run after the state-based ones so
 * they can override them.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.openstack.Constants;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.cloud.openstack.utilities.internal.HypervisorCapabilityManager;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.VirtualServer.Architecture;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Hypervisor.HypervisorType;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.Images;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Server.IP;
import com.ibm.cfs.openstack.client.resources.Server.ServerPowerState;
import com.ibm.cfs.openstack.client.resources.Server.ServerStatus;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.openstack.client.resources.Users;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Converts OpenStack Server object (inventory item) into ICFS Deployment (VM)
 * objects.
 */
public class ServerToDeploymentConverter implements Converter<Server, Deployment> {
	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Parse pattern for the raw created and updated stamps; the trailing Z is a literal, so the
	 * GMT zone set on the formatter decides how the time is read.
	 */
	private final static String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	/**
	 * Display pattern applied to the same formatter after parsing, so output is still rendered in
	 * GMT.
	 */
	private final static String DISPLAY_DATE_FORMAT_PATTERN = "EEEEE, MMMMM d, yyyy h:mm:ss a z";
	private final static String GMT_TIMEZONE = "GMT";
	/**
	 * Compared case-insensitively with the PowerVM health property; anything else, including an
	 * empty value, counts as not healthy.
	 */
	private final static String POWERVC_INSTANCE_HEALTH_STATUS_OK = "OK";

	/**
	 * Lookup lists for id resolution; any of them may be null or empty, and each search checks
	 * that before iterating.
	 */
	private Flavors flavors;
	private Tenants tenants;
	private Images images;
	private Users users;

	/**
	 * @param flavors List of OpenStack Flavor (Disc and CPU configuration) objects.
	 * @param tenants List of OpenStack Tenant (Projects) objects.
	 * @param images  List of OpenStack Image (Boot disk images).
	 */
	public ServerToDeploymentConverter(Flavors flavors, Tenants tenants, Images images, Users users) {
		this.flavors = flavors;
		this.tenants = tenants;
		this.images = images;
		this.users = users;
	}

	/**
	 * Returns null for a null server or one whose status is DELETED, SOFT_DELETE or SOFT_DELETED;
	 * every other server yields a Deployment with exactly one VirtualServer.
	 */
	public Deployment convert(Server server) {
		Deployment deployment = null;
		if (server != null && server.getStatus() != ServerStatus.DELETED && server.getStatus() != ServerStatus.SOFT_DELETE
				&& server.getStatus() != ServerStatus.SOFT_DELETED) {
			deployment = new Deployment();
			deployment.setCloudId(server.getId());
			deployment.setName(server.getName());
			deployment.setCloudName(server.getName());
			Properties metadata = server.getMetadata();
			if (metadata != null) {
				String description = metadata.getProperty("description");
				if (description != null) {
					deployment.setDescription(description);
					deployment.setCloudDescription(description);
				}
			}

			// The hypervisor string set here is compared ignoring case with the z/VM enum name
			// just below to decide suspend capability at deployment level.
			deployment.setHypervisor(Hypervisor.HypervisorType.hypervisorRemapToCoreType(server.getHypervisorType()));

			if (deployment.getHypervisor().equalsIgnoreCase(HypervisorType.ZVM.toString())) {
				deployment.setSuspendCapable(false);
			} else {
				deployment.setSuspendCapable(true);
			}
			// Deployment logs are appended first; the fault message is appended at the very end,
			// so it always follows them.
			deployment.appendToDeploymentLogs(server.getDeploymentLogs());

			ServerStatus status = server.getStatus();
			// Status-to-state mapping: the reboot states count as OK, the build states as
			// EXECUTING, and the resize family as RESIZING. For example, REBOOT gives OK here
			// while the virtual server shows BOOTING below.
			switch (status) {
			case ACTIVE:
			case REBOOT:
			case HARD_REBOOT:
				deployment.setState(Deployment.State.OK);
				break;
			case BUILDING:
			case BUILD:
			case REBUILD:
			case REBUILDING:
				deployment.setState(Deployment.State.EXECUTING);
				break;
			case PAUSED:
			case SUSPENDED:
				// The same PAUSED or SUSPENDED status becomes SUSPENDED on most hypervisors but
				// PAUSED on z/VM, which is the only way a deployment reaches PAUSED.
				if (!server.getHypervisorType().equals(Hypervisor.HypervisorType.ZVM)) {
					deployment.setState(Deployment.State.SUSPENDED);
				} else {
					deployment.setState(Deployment.State.PAUSED);
				}
				break;
			case SHUTOFF:
			case STOPPED: {
				deployment.setState(Deployment.State.STOPPED);
				break;
			}
			case VERIFY_RESIZE:
			case RESIZED:
			case RESIZE:
			case REVERT_RESIZE:
			case RESIZING:
				deployment.setState(Deployment.State.RESIZING);
				break;
			case ERROR:
				deployment.setState(Deployment.State.ERROR);
				break;
			case MIGRATING:
				deployment.setState(Deployment.State.MIGRATING);
				break;
			case UNKNOWN:
				deployment.setState(Deployment.State.UNKNOWN);
				break;
			default:
				// Any status not listed above is logged and treated as UNKNOWN rather than failing
				// the conversion.
				Log.getInstance().warning(MESSAGES.getString(Locale.getDefault(), "warning.unknown.workload.state", new Object[] { status }));
				deployment.setState(Deployment.State.UNKNOWN);
				break;
			}

			VirtualServer vs = new VirtualServer();
			vs.setCloudId(server.getId());
			vs.setHostname(server.getInstanceName());

			// Collects every address into one comma-separated string; with addresses a and b from
			// two networks it ends as "a, b", and it stays null when there are none.
			String ipAddrString = null;
			List<Server.Network> networks = server.getNetworks();
			if (networks != null) {
				for (Server.Network network : networks) {
					if (network == null) {
						continue;
					}

					List<IP> ips = network.getAddresses();
					if (ips != null) {
						for (IP ip : ips) {
							// Null entries and entries without an address are skipped; each kept
							// address also becomes a Network named after its network's label.
							if (ip == null || ip.getAddress() == null) {
								continue;
							}
							String ipAddr = ip.getAddress();
							Network net = new Network();
							net.setName(network.getLabel());
							net.setIpAddress(ip.getAddress());
							vs.addNetwork(net);
							if (ipAddrString == null) {
								ipAddrString = ipAddr;
							} else {
								ipAddrString = ipAddrString + ", " + ipAddr;
							}
						}
					}
				}
			}

			// Priority chain for the VM state: reboot, resize, migration and rebuild status checks
			// win over the power state, and only then is the power state read. For example, status
			// SHUTOFF with power RUNNING gives deployment STOPPED and so VM STOPPED.
			ServerPowerState powerState = server.getPowerState();
			if (ServerStatus.HARD_REBOOT == server.getStatus() || ServerStatus.REBOOT == server.getStatus()) {
				vs.setState(VirtualServer.State.BOOTING);
			}
			// if the server is being resized -- display current state as RESIZING.
			else if (Deployment.State.RESIZING == deployment.getState()) {
				vs.setState(VirtualServer.State.RESIZING);
			} else if (Deployment.State.MIGRATING == deployment.getState()) {
				vs.setState(VirtualServer.State.MIGRATING);
			} else if (ServerStatus.REBUILD == server.getStatus() || ServerStatus.REBUILDING == server.getStatus()) {
				vs.setState(VirtualServer.State.CREATING);
			} else if (powerState == ServerPowerState.RUNNING) {
				// a running server whose status is STOPPED is shown as stopped
				if (deployment.getState() == Deployment.State.STOPPED) {
					vs.setState(VirtualServer.State.STOPPED);
				} else {
					vs.setState(VirtualServer.State.RUNNING);
				}
			} else if (powerState == ServerPowerState.BUILDING) {
				vs.setState(VirtualServer.State.CREATING);
			} else if (powerState == ServerPowerState.NOSTATE) {
				// If state "EXECUTING", then display this as "CREATING".
				if (deployment.getState() == Deployment.State.EXECUTING) {
					vs.setState(VirtualServer.State.CREATING);
				} else {
					vs.setState(VirtualServer.State.UNKNOWN);
				}
			} else if (powerState == ServerPowerState.SHUTOFF && deployment.getState() == Deployment.State.SUSPENDED) {
				vs.setState(VirtualServer.State.SUSPENDED);
			} else if (powerState == ServerPowerState.SHUTDOWN) {
				if (deployment.getState() == Deployment.State.SUSPENDED) {
					vs.setState(VirtualServer.State.SUSPENDED);
				} else {
					vs.setState(VirtualServer.State.STOPPED);
				}
			} else if (powerState == ServerPowerState.CRASHED) {
				vs.setState(VirtualServer.State.ERROR);
			} else if (powerState == ServerPowerState.SUSPENDED) {
				vs.setState(VirtualServer.State.SUSPENDED);
			} else if (powerState == ServerPowerState.PAUSED) {
				if (!server.getHypervisorType().equals(Hypervisor.HypervisorType.ZVM)) {
					vs.setState(VirtualServer.State.SUSPENDED);
				} else {
					vs.setState(VirtualServer.State.PAUSED);
				}
			} else if (powerState == ServerPowerState.UNKNOWN) {
				vs.setState(VirtualServer.State.UNKNOWN);
			} else {
				// The warning passes the server status, not the power state, as its argument.
				Log.getInstance().warning(MESSAGES.getString(Locale.getDefault(), "warning.unknown.vm.state", new Object[] { status }));
				vs.setState(VirtualServer.State.UNKNOWN);
			}

			// PowerVM override applied after the chain for OK deployments. For example, status
			// ACTIVE, power NOSTATE and task NONE first gives UNKNOWN in the chain, then is
			// replaced with BOOTING here; an ACTIVATING task gives ACTIVATING whatever the power
			// state.
			if (Hypervisor.HypervisorType.POWERVM == server.getHypervisorType() && Deployment.State.OK == deployment.getState()) {
				if (Server.ServerTaskState.ACTIVATING == server.getTaskState()) {
					vs.setState(VirtualServer.State.ACTIVATING);
				} else if ((Server.ServerPowerState.SHUTDOWN == powerState || Server.ServerPowerState.NOSTATE == powerState)
						&& Server.ServerTaskState.NONE == server.getTaskState()) {
					vs.setState(VirtualServer.State.BOOTING);
				}
			}
			
			// log a NOSTATE power state outside of build or error, so that
			// undocumented state combinations can be tracked.
			if (powerState == ServerPowerState.NOSTATE && status != ServerStatus.BUILDING && status != ServerStatus.BUILD
					&& status != ServerStatus.ERROR) {
				Log.getInstance().warning(MESSAGES.getDetailedMessage(Locale.getDefault(), "warning.unexpected.instance.power.state",
						new Object[] { server.getId(), powerState, status }));
			}

			// Virtualization properties are plain key/value pairs; values may be null where the
			// server field is null.
			vs.addVirtualizationProperty("config.name", server.getName());
			vs.addVirtualizationProperty("config.uuid", server.getId());

			// ----------------------------- Architecture --------------------------------
			String imageId = server.getImageId();
			String imageName = null;
			String imageArchitecture = null;
			Architecture imageArch = null;
			vs.addVirtualizationProperty("config.imageId", imageId);
			// The labeled block lets the loop stop at the first image whose id matches; with no
			// match, the image name stays null and the architecture falls back below.
			imageSearch: {
				if (imageId != null && images != null && images.getImages() != null && !images.getImages().isEmpty()) {
					for (Image image : images.getImages()) {
						if (image == null) {
							continue;
						}
						if (imageId.equals(image.getId())) {
							imageName = image.getName();
							if (image.getMetadata() != null) {
								// An image without an architecture property, or one that
								// getArchitecture cannot map, leaves imageArch null and triggers
								// the fallback.
								imageArchitecture = image.getMetadata().getProperty("architecture", null); //$NON-NLS-1$
								imageArch = Constants.OpenStackArchitecture.getArchitecture(imageArchitecture);
							}
							break imageSearch;
						}
					}
				}
			}
			if (imageArch == null) {
				// Falls back to the architecture implied by the server's hypervisor type, so the
				// architecture comes from the image when possible and from the hypervisor
				// otherwise.
				imageArch = HypervisorType.getVirtualServerArchitecture(server.getHypervisorType());
			}
			vs.addVirtualizationProperty("config.imageName", imageName);
			vs.addVirtualizationProperty("config.imageArchitecture", imageArch.name());
			vs.setArchitecture(imageArch);
			deployment.setArchitecture(imageArch.name());
			// ---------------------------------------------------------------------------

			String tenantId = server.getTenantId();
			String tenantName = null;
			vs.addVirtualizationProperty("config.tenantId", tenantId);
			// A project is attached only when the server has a tenant id; if no tenant matches,
			// the project keeps its cloud id but has no name.
			if (tenantId != null) {
				Project project = new Project();
				project.setCloudId(tenantId);
				tenantSearch: {
					if (tenants != null && tenants.getTenants() != null && !tenants.getTenants().isEmpty()) {
						for (Tenant tenant : tenants.getTenants()) {
							if (tenant == null) {
								continue;
							}
							if (tenantId.equals(tenant.getId())) {
								tenantName = tenant.getName();
								project.setName(tenantName);
								break tenantSearch;
							}
						}
					}
				}
				deployment.setProject(project);
			}
			vs.addVirtualizationProperty("config.tenantName", tenantName);

			vs.addVirtualizationProperty("config.keyName", server.getKeyName());

			String flavorId = server.getFlavorId();
			Integer numCPUs = null;
			Long memoryMB = null;
			flavorSearch: {
				// The first flavor with a matching id supplies CPU count and memory; without a
				// match both stay null and are written below as empty strings.
				if (flavorId != null && flavors != null && flavors.getFlavors() != null && !flavors.getFlavors().isEmpty()) {
					for (Flavor flavor : flavors.getFlavors()) {
						if (flavorId.equals(flavor.getId())) {
							numCPUs = flavor.getNumCPUs();
							memoryMB = flavor.getMemorySizeMB();
							break flavorSearch;
						}
					}
				}
			}

			// Volume ids are joined with ", ", and the separator is added only once the builder is
			// non-empty. For example, ids v1, null, v2 give "v1, v2", and no volumes give an empty
			// string.
			StringBuilder value = new StringBuilder(80);
			value.append("");
			{
				List<String> attached = server.getVolumesAttached();
				if (attached != null && !attached.isEmpty()) {
					for (String volumeId : attached) {
						if (volumeId == null) {
							continue;
						}
						if (value.length() > 0) {
							value.append(",").append(" "); //$NON-NLS-1$ //$NON-NLS-2$
						}
						value.append(volumeId);
					}
				}
				vs.addVirtualizationProperty("config.volumesAttached", value.toString());
			}

			// String.valueOf writes the text "null" for a missing flavor id, unlike the CPU and
			// memory entries, which become empty strings.
			vs.addVirtualizationProperty("config.flavorId", String.valueOf(flavorId));
			vs.addVirtualizationProperty("config.numCPU", numCPUs != null ? numCPUs.toString() : "");
			vs.addVirtualizationProperty("config.memoryMB", memoryMB != null ? memoryMB.toString() : "");

			vs.addVirtualizationProperty("runtime.instanceName", server.getInstanceName());

			String userId = server.getUserId();
			vs.addVirtualizationProperty("runtime.userId", userId);
			// The loop does not stop at a match, so if several users share the id, the last one
			// becomes the creator; with no match, no creator is set.
			if (userId != null && users != null && users.getUsers() != null && !users.getUsers().isEmpty()) {
				for (User user : users.getUsers()) {
					if (userId.equals(user.getId())) {
						com.ibm.cfs.core.resources.User deploymentUser = new com.ibm.cfs.core.resources.User();
						KeystoneUserToUserConverter convertor = new KeystoneUserToUserConverter();
						deploymentUser = convertor.convert(user);
						deployment.setCreator(deploymentUser);
					}
				}
			}

			vs.addVirtualizationProperty("runtime.powerState", server.getPowerState() != null ? server.getPowerState().toString() : "");
			vs.addVirtualizationProperty("runtime.status", server.getStatus() != null ? server.getStatus().toString() : ""); //$NON-NLS-1$
			vs.addVirtualizationProperty("runtime.taskState", server.getTaskState() != null ? server.getTaskState().toString() : ""); //$NON-NLS-1$ //$NON-NLS-2$
			vs.addVirtualizationProperty("runtime.hostId", server.getHostId() != null ? server.getHostId() : ""); //$NON-NLS-1$
			vs.addVirtualizationProperty("runtime.host", server.getHost() != null ? server.getHost() : ""); //$NON-NLS-1$

			// The guest hostname is not known here, so the property is always
			// populated with an empty value.
			vs.addVirtualizationProperty("guest.hostName", ""); //$NON-NLS-1$

			// Holds null when no network address was found.
			vs.addVirtualizationProperty("guest.ipAddresses", ipAddrString); //$NON-NLS-1$

			// convert the GMT time stamps to a human readable display format
			String created = server.getCreated();
			String updated = server.getUpdated();
			// Both stamps are parsed before either is reassigned. If either parse fails, the
			// warning is logged and both properties keep their raw text; for example, a good
			// created stamp with a bad updated stamp leaves both unformatted.
			try {
				SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getInstance();
				sdf.applyPattern(DATE_FORMAT_PATTERN);
				sdf.setTimeZone(TimeZone.getTimeZone(GMT_TIMEZONE));

				Date createdDate = sdf.parse(created);
				Date updatedDate = sdf.parse(updated);

				// Reuses the formatter set to GMT, so the display text shows GMT time rather than
				// local time.
				sdf.applyPattern(DISPLAY_DATE_FORMAT_PATTERN);
				created = sdf.format(createdDate);
				updated = sdf.format(updatedDate);
			} catch (ParseException e) {
				Log.getInstance().log(Level.WARNING, e.getLocalizedMessage(), e);
			}

			vs.addVirtualizationProperty("runtime.created", created); //$NON-NLS-1$
			vs.addVirtualizationProperty("runtime.updated", updated); //$NON-NLS-1$
			vs.addVirtualizationProperty("runtime.diskConfig", server.getDiskConfig());
			vs.addVirtualizationProperty("runtime.configDrive", server.getConfigDrive());
			vs.addVirtualizationProperty("runtime.accessIPv4", server.getAccessIPv4());
			vs.addVirtualizationProperty("runtime.accessIPv6", server.getAccessIPv6());
			vs.addVirtualizationProperty("runtime.progress", server.getProgress() != null ? server.getProgress().toString() : "");
			vs.addVirtualizationProperty("runtime.hypervisor.hostname", server.getHypervisorHostname() != null ? server.getHypervisorHostname() : ""); //$NON-NLS-1$

			vs.addVirtualizationProperty("runtime.hypervisor.type", server.getHypervisorType() != null ? server.getHypervisorType().toString() : ""); //$NON-NLS-1$

			vs.setLocalizedMessages(MESSAGES);

			// Live migration is offered only for OK deployments, while the wider set below also
			// covers STOPPED.
			if (Deployment.State.OK.equals(deployment.getState())) {
				vs.enableCapability(VirtualServer.Capability.LIVE_MIGRATION);
			}

			if (Deployment.State.OK.equals(deployment.getState()) || Deployment.State.STOPPED.equals(deployment.getState())) {
				vs.enableCapability(VirtualServer.Capability.BACKUP);
				vs.enableCapability(VirtualServer.Capability.SNAPSHOT);
				vs.enableCapability(VirtualServer.Capability.POWER_MANAGEMENT);
				vs.enableCapability(VirtualServer.Capability.RESIZE);
				vs.enableCapability(VirtualServer.Capability.CAPTURE);
				vs.enableCapability(VirtualServer.Capability.CREATE_DISK);
				vs.enableCapability(VirtualServer.Capability.DETACH_DISK);
				vs.enableCapability(VirtualServer.Capability.SUSPEND_CAPABLE);
			}

			// The OK/STOPPED block did not run for a suspended deployment, so these calls set the
			// suspended set directly: no backup or disk changes, but snapshot, capture and suspend
			// are allowed.
			if (Deployment.State.SUSPENDED.equals(deployment.getState())) {
				vs.disableCapability(VirtualServer.Capability.BACKUP);
				vs.disableCapability(VirtualServer.Capability.CREATE_DISK);
				vs.disableCapability(VirtualServer.Capability.DETACH_DISK);
				vs.enableCapability(VirtualServer.Capability.SNAPSHOT);
				vs.enableCapability(VirtualServer.Capability.CAPTURE);
				vs.enableCapability(VirtualServer.Capability.SUSPEND_CAPABLE);
			}

			// z/VM servers are not suspend capable; their pause capability
			// depends on the deployment state.
			if (server.getHypervisorType() == Hypervisor.HypervisorType.ZVM) {
				// Runs after the general blocks, so it removes the SUSPEND_CAPABLE flag those
				// blocks granted for OK or STOPPED z/VM servers.
				vs.disableCapability(VirtualServer.Capability.SUSPEND_CAPABLE);
				
				// If paused, enable SNAPSHOT, CAPTURE, PAUSE_CAPABLE and disable power management and resize
				if (Deployment.State.PAUSED.equals(deployment.getState())) {					
					// PAUSED deployments occur only on z/VM; here power management and resize are
					// withheld while snapshot, capture and pause stay available.
					vs.enableCapability(VirtualServer.Capability.SNAPSHOT);
					vs.enableCapability(VirtualServer.Capability.CAPTURE);
					vs.enableCapability(VirtualServer.Capability.PAUSE_CAPABLE);
					vs.disableCapability(VirtualServer.Capability.POWER_MANAGEMENT);
					vs.disableCapability(VirtualServer.Capability.RESIZE);
				}
				else if (Deployment.State.STOPPED.equals(deployment.getState())) {
					vs.disableCapability(VirtualServer.Capability.PAUSE_CAPABLE);
				}
				else if (Deployment.State.OK.equals(deployment.getState())) {
					vs.enableCapability(VirtualServer.Capability.PAUSE_CAPABLE);
				}
			}

			// powervm servers are never suspend capable, hence we disable suspend capability for POWERVM instances.
			if (server.getHypervisorType() == Hypervisor.HypervisorType.POWERVM) {
				// The PowerVM block also runs after the general blocks, so suspend and backup are
				// always off for these servers whatever the state.
				vs.disableCapability(VirtualServer.Capability.SUSPEND_CAPABLE);

				// Disabling BACKUP capability for PowerVM instances.
				vs.disableCapability(VirtualServer.Capability.BACKUP);

				//check if the hypervisor supports capture operations. If not, disable CAPTURE capability of a server.
				if (!HypervisorCapabilityManager.getInstance().validateServerActionSupported(ServerAction.SNAPSHOT, server)) {
					// Capture depends on whether the hypervisor capability manager accepts a
					// snapshot action for this server.
					vs.disableCapability(VirtualServer.Capability.CAPTURE);
				}

				// Disable all capabilities while the instance is activating
				if (Server.ServerTaskState.ACTIVATING.equals(server.getTaskState())) {
					// Clearing happens after the enables above, so an activating PowerVM instance
					// ends with no capabilities at all.
					vs.clearCapabilities();
				}

				// The health value is stored as an empty string when absent, then read back from
				// the property map for the resize check.
				vs.addVirtualizationProperty("runtime.pvc_instance_health_status",
						server.getExtraProperty("ibm_pvm_instance_health_status") != null ? server.getExtraProperty("ibm_pvm_instance_health_status") : ""); //$NON-NLS-1$

				String virtualServerHealth = vs.getVirtualizationProperties().get("runtime.pvc_instance_health_status");//$NON-NLS-1$

				// Disabling RESIZE capability for an active instance whose health status is not OK.
				if (server.getStatus() == Server.ServerStatus.ACTIVE && !POWERVC_INSTANCE_HEALTH_STATUS_OK.equalsIgnoreCase(virtualServerHealth)) {
					vs.disableCapability(VirtualServer.Capability.RESIZE);
				}

				// capture pvc_id and the placement policy from the metadata when available
				Properties metaDataProperties = server.getMetadata();
				if (metaDataProperties != null) {
					// Both PowerVM metadata values become empty strings when missing, but they are
					// added only when the server has metadata at all.
					vs.addVirtualizationProperty("runtime.pvc_id", metaDataProperties.getProperty("pvc_id") != null ? metaDataProperties.getProperty("pvc_id") : "");

					vs.addVirtualizationProperty("runtime.pvc_ego_placement_policy",
							metaDataProperties.getProperty("powervm:defer_placement") != null ? metaDataProperties.getProperty("powervm:defer_placement") : "");
				}
			}

			// The fault message goes after the deployment logs, and the fully built virtual server
			// is attached only after all its state and capabilities are final.
			deployment.appendToDeploymentLogs(server.getFaultMsg());
			deployment.addVirtualServer(vs);
		}
		return deployment;
	}
}

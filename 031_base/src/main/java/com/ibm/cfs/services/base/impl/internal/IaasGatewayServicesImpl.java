/*
 * Manages gateway-type cloud groups by keeping rows in the cloud group store in step with the
 * groups the cloud manager holds. Creation validates and persists a group, registers it with the
 * manager and then hands a derived region group to the delegated cloud group services; failures
 * during trust or registration delete the new row again. Update merges changed fields onto a clone
 * of the managed group. Removal is split between preDeleteCloudGroup, which stops and unregisters
 * the cloud, and deleteCloudGroup, which removes the row. The role checks read the checker from
 * setDomainRoleChecker, so it must be set before those methods run.
 */
package com.ibm.cfs.services.base.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.CloudGroupServices;
import com.ibm.cfs.app.services.exceptions.CloudGroupServicesException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.cloud.exceptions.CloudConfigurationException;
import com.ibm.cfs.cloud.exceptions.CloudManagerException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.IaasGateway;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.rest.client.keystore.SSLKeyStore;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IaasGatewayServicesImpl extends AbstractServices implements CloudGroupServices {

	private CloudGroupStore cloudGroupStore;

	private CloudManager cloudManager;
	private static final String VMWARE_CLOUD = "VMware";
	private static final String IAAS_GATEWAY = "IaaSGateway";

	private RoleChecker<Domain> domainRoleChecker;

	/**
	 * Receives the derived region group at the end of createCloudGroup.
	 */
	private CloudGroupServices cloudGroupServices;

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	public IaasGatewayServicesImpl(CloudGroupStore cloudGroupStore, CloudManager cloudManager, CFSContext context,
			CloudGroupServices cloudGroupServices) {
		super(context);
		this.cloudGroupStore = cloudGroupStore;
		this.cloudManager = cloudManager;
		this.cloudGroupServices = cloudGroupServices;
	}

	@Override
	public void createCloudGroup(CloudGroup cloudGroup) throws CloudGroupServicesException {

		// The type is forced before validation, so any type the caller set is ignored and the
		// version and limit checks run against the gateway type.
		cloudGroup.setCloudType(IAAS_GATEWAY);

		// An empty version collection for the type means any version is accepted; otherwise a
		// version outside the list is rejected, and this happens before the default version is
		// filled in.
		Collection<String> versions = cloudManager.getAvailableCloudTypes().get(cloudGroup.getCloudType());
		if (!versions.isEmpty() && !versions.contains(cloudGroup.getVersion())) {
			throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.version.invalid",
					cloudGroup.getVersion());
		}
		// A missing or empty version becomes "DefaultVersion" only after the check above has
		// passed.
		if (cloudGroup.getVersion() == null || cloudGroup.getVersion().isEmpty()) {
			cloudGroup.setVersion("DefaultVersion");
		}

		List<CloudGroup> cloudGroupList = cloudGroupStore.getCloudGroups();
		// Rejects a hostname already used by a stored group of the same type, or a name used by
		// any stored group. The limit fires when the stored count for the type equals the maximum:
		// with two stored gateway groups and a maximum of 2 the count is 2 and creation fails. A
		// null maximum never matches, so no limit applies.
		for (CloudGroup cg : cloudGroupList) {
			if (cloudGroup.getHostname().equals(cg.getHostname()) && cloudGroup.getCloudType().equals(cg.getCloudType()))
				throw new CloudGroupServicesException(MESSAGES,
						"exception.cloudgroup.configuration.hostname.already.exists", cloudGroup.getHostname());
			if (cloudGroup.getCloudGroupName().equals(cg.getCloudGroupName()))
				throw new CloudGroupServicesException(MESSAGES,
						"exception.cloudgroup.configuration.already.exists", cloudGroup.getCloudGroupName());
			Map<String, Integer> cloudsNum = getCloudsNum(cloudGroupList);
			Integer maxCloudsNum = cloudManager.getMaxCloudsByType(cloudGroup.getCloudType());
			if (cloudsNum.get(cloudGroup.getCloudType()) != null && cloudsNum.get(cloudGroup.getCloudType()).equals(maxCloudsNum))
				throw new CloudGroupServicesException(MESSAGES,
						"exception.cloudgroup.type.already.exists", cloudGroup.getCloudType(), maxCloudsNum);

		}

		List<CloudGroup> managedCloudGroups = cloudManager.getCloudGroups();
		// The same duplicate checks run against the groups the cloud manager holds, so a group
		// known only to the manager also blocks creation.
		for (CloudGroup cg : managedCloudGroups) {
			if (cloudGroup.getHostname().equals(cg.getHostname()) && cloudGroup.getCloudType().equals(cg.getCloudType()))
				throw new CloudGroupServicesException(MESSAGES,
						"exception.cloudgroup.configuration.hostname.already.exists", cloudGroup.getHostname());
			if (cloudGroup.getCloudGroupName().equals(cg.getCloudGroupName()))
				throw new CloudGroupServicesException(MESSAGES,
						"exception.cloudgroup.configuration.already.exists", cloudGroup.getCloudGroupName());
			// the limit is checked against the persisted cloud groups
			Map<String, Integer> cloudGroupNum = getCloudsNum(cloudGroupList);
			Integer maxCloudsNum = cloudManager.getMaxCloudsByType(cloudGroup.getCloudType());
			if (cloudGroupNum.get(cloudGroup.getCloudType()) != null
					&& cloudGroupNum.get(cloudGroup.getCloudType()).equals(maxCloudsNum))
				throw new CloudGroupServicesException(MESSAGES,
						"exception.cloudgroup.type.already.exists", cloudGroup.getCloudType(), maxCloudsNum);
		}

		// Only a null timeout gets the configuration default; any value already set is kept.
		if (cloudGroup.getTimeout() == null) {
			cloudGroup.setTimeout(CloudConfiguration.getDefaultTimeout());
		}
		String cloudGroupId = cloudGroupStore.addCloudGroup(cloudGroup);
		// The group is reloaded from the store by its new id, and the caller's context is copied
		// onto the stored copy before that copy goes to the cloud manager.
		CloudGroup storedCloudGroup = cloudGroupStore.getCloudGroup(cloudGroupId);
		storedCloudGroup.setContext(cloudGroup.getContext());
		// Certificate trust is set only for trusted, non-mock groups. On any failure the new row
		// is deleted; a configuration error is rethrown as is, while any other error becomes a
		// generic creation failure.
		if (cloudGroup.isTrusted() && !cloudGroup.isMock()) {
			try {
				cloudManager.setCloudCertificateTrust(cloudGroup, true, false);
			} catch (CloudConfigurationException cce) {
				cloudGroupStore.deleteCloudGroup(cloudGroupId);
				throw cce;
			} catch (Exception e) {
				// the certificate could not be trusted, undo the creation
				cloudGroupStore.deleteCloudGroup(cloudGroupId);
				throw new CloudGroupServicesException(MESSAGES, "exception.failed.to.create.trusted.cloud.group");
			}
		}

		try {
			// A manager failure here deletes the new row and rethrows the original exception.
			cloudManager.addDeploymentCloud(storedCloudGroup);
		} catch (CloudManagerException cme) {
			// create IaaSGateway cloud group failed, delete it from cloudGroupStore
			cloudGroupStore.deleteCloudGroup(storedCloudGroup.getId());
			throw cme;
		}

		// register an OpenStack cloud group for the first region of the gateway
		IaasGateway iaasGateway = cloudManager.getIaasGateway();
        // The gateway must report at least one region, since only the first one is used.
        List<String> regionNames = iaasGateway.getRegions();
        // The input object itself is reused: the first region name is appended to its name, its
        // type and region change, and its id is cleared so the delegated service treats it as new.
        // For a group named "gw" with first region "R1", the region group is named "gwR1". The
        // caller's object is left in this changed state.
        cloudGroup.setCloudGroupName(cloudGroup.getCloudGroupName() + regionNames.get(0));
        cloudGroup.setCloudType("OpenStack");
        cloudGroup.setRegion(regionNames.get(0));
        cloudGroup.setId(null);
		CloudGroup regionCloudGroup = cloudGroup;
            cloudGroupServices.createCloudGroup(regionCloudGroup);

	}

	/**
	 * Counts groups per cloud type; for types [A, B, A] the map is {A=2, B=1}, and a null type is
	 * counted under a null key.
	 */
	private Map<String, Integer> getCloudsNum(List<CloudGroup> cloudGroupList) {

		Map<String, Integer> map = new HashMap<String, Integer>();
		int currentCloudsNum = 0;
		for (CloudGroup cg : cloudGroupList) {
			if (map.get(cg.getCloudType()) == null)
				map.put(cg.getCloudType(), 1);
			else {
				currentCloudsNum = map.get(cg.getCloudType());
				map.put(cg.getCloudType(), ++currentCloudsNum);
			}
		}
		return map;
	}
	/**
	 * Deletes a cloud group.
	 * 
	 * @param cloudGroupid - The id of the cloud group to be deleted.
	 * @throws CloudGroupServicesException
	 */
	public synchronized void deleteCloudGroup(String cloudGroupid) throws CloudGroupServicesException {

		// Synchronized, so concurrent deletes do not interleave the store delete with the manager
		// notification. The user needs the cloud-remove action in the current domain.
		if (!getDomainRoleChecker().can(context.getUser(), CloudConfigurationEvent.Action.CLOUD_REMOVE,
				context.getDomain())) {
			throw new CloudGroupServicesException(MESSAGES,
					"exception.cloudgroup.authentication.invalid", context.getUser().getName());
		}

		CloudGroup cg = cloudGroupStore.getCloudGroup(cloudGroupid);
		// An id that is not in the store is a silent no-op, with no error and no manager
		// notification.
		if (cg == null) {
			return;
		}
		boolean databaseDeleted = false;
		cg.setContext(context);
		//
		// Remove the cloud group from the database first and then from cloud manager
		//
		try {
			// If the store reports nothing deleted, or throws a database error, the group is added
			// back to the manager's configuration. Only the database error is rethrown, so a false
			// result still reaches cloudRemoved below.
			databaseDeleted = cloudGroupStore.deleteCloudGroup(cloudGroupid);
			if (!databaseDeleted) {
				// put the cloud group back to cloud group list
				cloudManager.addCloudGroupConfiguration(cg);
			}
		} catch (DatabaseException ex) {
			// put the cloud group back to cloud group list
			cloudManager.addCloudGroupConfiguration(cg);
			throw ex;
		}
		// notify the cloud manager that the cloud group was removed
		cloudManager.cloudRemoved(cg);

	}

	public void updateCloudGroup(CloudGroup updatedCloudGroup, CloudGroup managedCloudGroup) throws CloudGroupServicesException {
		// Updating needs the configuration-updated action. managedCloudGroup is the current state
		// and is only read; all changes go into its clone.
		if (!getDomainRoleChecker().can(context.getUser(), CloudConfigurationEvent.Action.CONFIGURATION_UPDATED,
				context.getDomain())) {
			throw new CloudGroupServicesException(MESSAGES,
					"exception.cloudgroup.authentication.invalid", context.getUser().getName());
		}
		// If the cloud group already exists and needs updating then inform the cloud
		// manager about the new configuration
		CloudGroup mergedCloudGroup = managedCloudGroup.clone();
		mergedCloudGroup.setContext(updatedCloudGroup.getContext());

		boolean cloudRefreshNeeded = false;
		// Changing the cloud type is refused; a null or empty type in the update means the current
		// type is kept.
		if (updatedCloudGroup.getCloudType() != null && !updatedCloudGroup.getCloudType().isEmpty()
				&& !updatedCloudGroup.getCloudType().equals(managedCloudGroup.getCloudType())) {
			throw new CloudGroupServicesException(MESSAGES, "exception.update.cloudgroup.types.not.allowed");
		}

		// Name, username, password, hostname and version ignore empty strings. Description, tenant
		// and the qpid fields only test for null, so an empty string is taken as a new value. Each
		// real change sets cloudRefreshNeeded.
		if (updatedCloudGroup.getCloudGroupName() != null && !updatedCloudGroup.getCloudGroupName().isEmpty()
				&& !updatedCloudGroup.getCloudGroupName().equals(managedCloudGroup.getCloudGroupName())) {
			mergedCloudGroup.setCloudGroupName(updatedCloudGroup.getCloudGroupName());
			cloudRefreshNeeded = true;
		}
		if (updatedCloudGroup.getCloudGroupDescription() != null
				&& !updatedCloudGroup.getCloudGroupDescription().equals(managedCloudGroup.getCloudGroupDescription())) {
			mergedCloudGroup.setCloudGroupDescription(updatedCloudGroup.getCloudGroupDescription());
			cloudRefreshNeeded = true;
		}
		if (updatedCloudGroup.getUsername() != null && !updatedCloudGroup.getUsername().isEmpty()
				&& !updatedCloudGroup.getUsername().equals(managedCloudGroup.getUsername())) {
			mergedCloudGroup.setUsername(updatedCloudGroup.getUsername());
			cloudRefreshNeeded = true;
		}
		if (updatedCloudGroup.getPassword() != null && !updatedCloudGroup.getPassword().isEmpty()
				&& !updatedCloudGroup.getPassword().equals(managedCloudGroup.getPassword())) {
			mergedCloudGroup.setPassword(updatedCloudGroup.getPassword());
			cloudRefreshNeeded = true;
		}
		if (updatedCloudGroup.getHostname() != null && !updatedCloudGroup.getHostname().isEmpty()
				&& !updatedCloudGroup.getHostname().equals(managedCloudGroup.getHostname())) {
			// Gateway groups reject any change of hostname or port, while other types take the new
			// value.
			if (managedCloudGroup.getCloudType().equals(IAAS_GATEWAY)) {
				throw new CloudGroupServicesException(MESSAGES,
						"exception.update.cloudgroup.hostname.not.allowed");
			}
			mergedCloudGroup.setHostname(updatedCloudGroup.getHostname());
			cloudRefreshNeeded = true;
		}
		// For the VMWARE_CLOUD type the port follows the update even when the update has no port:
		// a managed port of 443 and an update with none give a null merged port and a refresh.
		// Other types only take a non-null port.
		if (managedCloudGroup.getCloudType().equals(VMWARE_CLOUD)) {
			if (managedCloudGroup.getCloudPort() != null) {
				if (!managedCloudGroup.getCloudPort().equals(updatedCloudGroup.getCloudPort())) {
					mergedCloudGroup.setCloudPort(updatedCloudGroup.getCloudPort());
					cloudRefreshNeeded = true;
				}
			} else {
				if (updatedCloudGroup.getCloudPort() != null) {
					mergedCloudGroup.setCloudPort(updatedCloudGroup.getCloudPort());
					cloudRefreshNeeded = true;
				}
			}
		} else {
			if (updatedCloudGroup.getCloudPort() != null
					&& !updatedCloudGroup.getCloudPort().equals(managedCloudGroup.getCloudPort())) {
				if (managedCloudGroup.getCloudType().equals(IAAS_GATEWAY)) {
					throw new CloudGroupServicesException(MESSAGES,
							"exception.update.cloudgroup.port.not.allowed");
				}
				mergedCloudGroup.setCloudPort(updatedCloudGroup.getCloudPort());
				cloudRefreshNeeded = true;
			}
		}

		if (updatedCloudGroup.getVersion() != null && !updatedCloudGroup.getVersion().isEmpty()
				&& !updatedCloudGroup.getVersion().equals(managedCloudGroup.getVersion())) {
			// The version is checked against the managed group's type, using the same rule as
			// createCloudGroup: an empty list accepts any version.
			Collection<String> versions = cloudManager.getAvailableCloudTypes()
					.get(managedCloudGroup.getCloudType());
			if (!versions.isEmpty() && !versions.contains(updatedCloudGroup.getVersion())) {
				throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.version.invalid",
						updatedCloudGroup.getVersion());
			}
			mergedCloudGroup.setVersion(updatedCloudGroup.getVersion());
			cloudRefreshNeeded = true;
		}
		if (updatedCloudGroup.getTimeout() != null
				&& !updatedCloudGroup.getTimeout().equals(managedCloudGroup.getTimeout())) {
			mergedCloudGroup.setTimeout(updatedCloudGroup.getTimeout());
			cloudRefreshNeeded = true;
		}

		if (updatedCloudGroup.getTenantName() != null
				&& !updatedCloudGroup.getTenantName().equals(managedCloudGroup.getTenantName())) {
			mergedCloudGroup.setTenantName(updatedCloudGroup.getTenantName());
			cloudRefreshNeeded = true;
		}
		if (updatedCloudGroup.getQpidUsername() != null
				&& !updatedCloudGroup.getQpidUsername().equals(managedCloudGroup.getQpidUsername())) {
			mergedCloudGroup.setQpidUsername(updatedCloudGroup.getQpidUsername());
			cloudRefreshNeeded = true;
		}
		if (updatedCloudGroup.getQpidPassword() != null
				&& !updatedCloudGroup.getQpidPassword().equals(managedCloudGroup.getQpidPassword())) {
			mergedCloudGroup.setQpidPassword(updatedCloudGroup.getQpidPassword());
			cloudRefreshNeeded = true;
		}
		if (updatedCloudGroup.isSslEnabled() != null
				&& updatedCloudGroup.isSslEnabled() != managedCloudGroup.isSslEnabled()) {
			mergedCloudGroup.setSslEnabled(updatedCloudGroup.isSslEnabled());
			cloudRefreshNeeded = true;
		}
		if (updatedCloudGroup.getJmsPort() != null
				&& !updatedCloudGroup.getJmsPort().equals(managedCloudGroup.getJmsPort())) {
			mergedCloudGroup.setJmsPort(updatedCloudGroup.getJmsPort());
			cloudRefreshNeeded = true;
		}
		if (updatedCloudGroup.isJmsSslEnable() != null
				&& updatedCloudGroup.isJmsSslEnable() != managedCloudGroup.isJmsSslEnable()) {
			mergedCloudGroup.setJmsSslEnable(updatedCloudGroup.isJmsSslEnable());
			cloudRefreshNeeded = true;
		}
		// A mock group stays mock and always takes the refresh path.
		if (managedCloudGroup.isMock()) {
			mergedCloudGroup.setMock(true);
			cloudRefreshNeeded = true;
		}
		// When the update is untrusted and nothing changed, only certificate trust is turned off
		// in the manager, and the store is not written.
		if (!updatedCloudGroup.isTrusted() && !cloudRefreshNeeded) {
			mergedCloudGroup.setTrusted(false);
			cloudManager.setCloudCertificateTrust(mergedCloudGroup, false, false);
			return;
		}

		// An untrusted update with other changes keeps the trust flag cloned from the managed
		// group; only a trusted update sets it.
		if (updatedCloudGroup.isTrusted()) {
			mergedCloudGroup.setTrusted(true);

		}
		// The manager is reconfigured before the store is written, so an exception from the
		// manager leaves the stored row unchanged.
		cloudManager.configureDeploymentCloud(mergedCloudGroup);
		cloudGroupStore.updateCloudGroup(mergedCloudGroup);
	}
	
	public java.security.cert.Certificate getCloudGroupCertificate(String hostname, int port, String cloudType)
			throws Exception {
		if (!getDomainRoleChecker().can(context.getUser(), CloudConfigurationEvent.Action.CLOUD_Certificate_GET,
				context.getDomain())) {
			throw new CloudGroupServicesException(MESSAGES,
					"exception.cloudgroup.authentication.invalid", context.getUser().getName());
		}
		// Reads the certificate presented by the HTTPS endpoint at the given host and port, using
		// an empty path.
		return SSLKeyStore.getCertificate(new URL("https", hostname, port, ""));
	}
	
	@Override
	public void preDeleteCloudGroup(String cloudGroupid) throws CloudGroupServicesException {
		if (!getDomainRoleChecker().can(context.getUser(), CloudConfigurationEvent.Action.CLOUD_REMOVE,
				context.getDomain())) {
			throw new CloudGroupServicesException(MESSAGES,
					"exception.cloudgroup.authentication.invalid", context.getUser().getName());
		}
		
		// The group is looked up both in the store and among the manager's groups. The manager's
		// copy is used when the store has none, and the request fails only when neither knows the
		// id.
		CloudGroup cg = cloudGroupStore.getCloudGroup(cloudGroupid);
		List<CloudGroup> cloudGroups = cloudManager.getCloudGroups();
		boolean existsInCloudManager = false;
		for (CloudGroup cloudGroup : cloudGroups) {
			if (cloudGroup.getId().equals(cloudGroupid)) {
				existsInCloudManager = true;
				if (cg == null) {
					cg = cloudGroup;
				}
				break;
			}
		}

		if (cg == null && !existsInCloudManager) {
			// The cloud group does not exist in the cloud group store and the cloud manager.
			// Throw a ResourceDoesNotExistException error
			throw new ResourceDoesNotExistException(cloudGroupid,locale);
		}
		
		// The current context is attached before the group is passed to the manager.
		cg.setContext(context);
		// shutdown the cloud connector
		com.ibm.cfs.cloud.Cloud cloud = cloudManager.getDeploymentCloud(cloudGroupid);
		// The connector is shut down only if the manager holds a deployment cloud for this id. The
		// store row is not touched here; deleteCloudGroup removes it.
		if (cloud != null) {
			cloud.shutdown();
		}
		// remove the cloud group from cloud manager
		cloudManager.removeCloud(cg);
	}


	public RoleChecker<Domain> getDomainRoleChecker() {
		return domainRoleChecker;
	}

	public void setDomainRoleChecker(RoleChecker<Domain> domainRoleChecker) {
		this.domainRoleChecker = domainRoleChecker;
	}
}

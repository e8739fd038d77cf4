/*
 * Validates, creates, updates and removes cloud group configurations, keeping the persistent
 * CloudGroupStore and the in-memory CloudManager in step. Apart from createCloudGroup's delegated
 * OpenStack-without-region path, each of the five service operations first asks the domain role
 * checker whether the context user may perform the matching CloudConfigurationEvent action in the
 * context domain, so the checker must be set before any of them is called. Creation copies
 * settings from the manager's IaaS gateway for OpenStack groups, checks the new group against both
 * the store and the manager, saves the row and then registers a deployment cloud. Removal is
 * split: preDeleteCloudGroup shuts the cloud down and drops it from the manager, and
 * deleteCloudGroup removes the stored row.
 */
package com.ibm.cfs.services.base.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.CloudGroupServices;
import com.ibm.cfs.app.services.exceptions.CloudGroupServicesException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.cloud.exceptions.CloudConfigurationException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.IaasGateway;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.rest.client.keystore.QpidSslKeyStore;
import com.ibm.cfs.rest.client.keystore.SSLKeyStore;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.net.URL;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-request state besides the injected store, manager, role checker and the context
 * inherited from AbstractServices, which supplies the user, domain and locale used below.
 */
public class CloudGroupServicesImpl extends AbstractServices implements CloudGroupServices {

    /**
     * Persistent source of cloud groups; checks run against its list, and rows are added, deleted
     * and updated through it.
     */
    private CloudGroupStore cloudGroupStore;
    /**
     * Live view of clouds; supplies the IaaS gateway, available types and versions, per-type
     * limits and the registered cloud groups.
     */
    private CloudManager cloudManager;
    /**
     * Cloud type strings compared with CloudGroup.getCloudType(); VMware and IaaSGateway groups
     * get special port and hostname rules in updateCloudGroup.
     */
    private final static String VMWARE_CLOUD = "VMware";
    private final static String IAAS_GATEWAY = "IaaSGateway";
    private final static String OPENSTACK_CLOUD = "OpenStack";
    /**
     * Standard AMQP-over-TLS port, used for OpenStack groups behind an SSL gateway and for
     * fetching OpenStack certificates.
     */
    private final static int DEFAULT_AMQP_CONNECTION_SSL_PORT = 5671;
    /**
     * Not set by the constructor; setDomainRoleChecker must run before any operation, or the first
     * can() call dereferences null.
     */
    private RoleChecker<Domain> domainRoleChecker;
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Create a new CloudGroupServicesImpl
     * 
     * @param cloudGroupStore
     * @param cloudManager
     * @param context
     */
    public CloudGroupServicesImpl(CloudGroupStore cloudGroupStore, CloudManager cloudManager,
            CFSContext context) {

        // Stores the context in the superclass, where the methods below read it as the protected
        // context field.
        super(context);
        this.cloudGroupStore = cloudGroupStore;
        this.cloudManager = cloudManager;
    }

    /**
     * Validation order matters: gateway defaults first, then authorization, then required fields,
     * type and version checks, then duplicate and limit checks, and only then persistence. Any
     * thrown exception before addCloudGroup leaves both the store and the manager untouched.
     */
    @Override
    public void createCloudGroup(CloudGroup cloudGroup) throws CloudGroupServicesException {

        // an OpenStack cloud without a region is created through the IaaS gateway services
        if (cloudGroup.getCloudType().equals(OPENSTACK_CLOUD) && cloudGroup.getRegion()==null) {
            // Delegates the whole creation, passing this instance along, and returns so none of
            // the checks below run for that case.
            new IaasGatewayServicesImpl(cloudGroupStore, cloudManager, context, this).createCloudGroup(cloudGroup);
            return;
        }

        // For an OpenStack group with a region, the gateway must exist and list that region; its
        // credentials and connection settings overwrite the ones in the request.
        IaasGateway iaasGateway = cloudManager.getIaasGateway();
        if(iaasGateway != null && cloudGroup.getCloudType().equals(OPENSTACK_CLOUD)) {

            // for OS in region, check the region is valid
        	if(! (iaasGateway.getRegions().contains(cloudGroup.getRegion())))
        		throw new CloudGroupServicesException(MESSAGES, "exception.create.cloudgroup.region.noexists", cloudGroup.getRegion());

            //set IaaS gateway configuration
            cloudGroup.setTrusted(iaasGateway.isTrusted());
        	// A port of -1 stands for an unset port, as the comparison loop below also uses -1 for
        	// a null port; with an SSL gateway it becomes 5671.
        	if (cloudGroup.getCloudPort().intValue()==-1 && iaasGateway.isSslEnabled())
        		cloudGroup.setCloudPort(DEFAULT_AMQP_CONNECTION_SSL_PORT);
            cloudGroup.setJmsPort(iaasGateway.getJmsPort());
            cloudGroup.setJmsSslEnable(iaasGateway.isJmsSslEnable());
            cloudGroup.setMock(iaasGateway.isMock());
            cloudGroup.setMockType(iaasGateway.getMockType());
            cloudGroup.setPassword(iaasGateway.getPassword());
            cloudGroup.setTimeout(iaasGateway.getTimeout());
            cloudGroup.setUsername(iaasGateway.getUsername());
            cloudGroup.setVersion(iaasGateway.getVersion());
            cloudGroup.setTenantName(iaasGateway.getTenantName());
        }else if (iaasGateway==null && cloudGroup.getCloudType().equals(OPENSTACK_CLOUD)) {
        	throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.iaasgateway.noexists");
        }

        // Check user role and throw exception is it is not authorize
        if(!getDomainRoleChecker().can(context.getUser(), CloudConfigurationEvent.Action.CLOUD_CREATED, context.getDomain())) {

            // The message carries the user's name; the role check uses the CLOUD_CREATED action
            // against the context domain.
            throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.authentication.invalid", context.getUser().getName());
        }

        // Validation of not empty parameters
        if (cloudGroup.getCloudGroupName() == null || cloudGroup.getCloudGroupName().isEmpty()) {

            throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.name.required");
        }

        if (cloudGroup.getHostname() == null || cloudGroup.getHostname().isEmpty()) {

            throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.hostname.required", cloudGroup.getHostname());
        }

        // The type must be a key of the manager's available types map, so the later get() for
        // versions finds an entry.
        if (cloudGroup.getCloudType() == null || cloudGroup.getCloudType().isEmpty() || !cloudManager.getAvailableCloudTypes().keySet().contains(cloudGroup.getCloudType())) {

            throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.cloudtype.invalid");
        }

        if (cloudGroup.getUsername() == null || cloudGroup.getPassword() == null
                || cloudGroup.getUsername().isEmpty() || cloudGroup.getPassword().isEmpty()) {

            throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.credentials.invalid");
        }

        //Validation of cloud versions
        Collection<String> versions = cloudManager.getAvailableCloudTypes().get(cloudGroup.getCloudType());
        // An empty version list accepts any version; otherwise the version must be listed. Because
        // this runs before the default below, a missing version passes only when the list is
        // empty, and is then set to DefaultVersion.
        if (!versions.isEmpty() && !versions.contains(cloudGroup.getVersion())) {

            throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.version.invalid", cloudGroup.getVersion());
        }

        if (cloudGroup.getVersion() == null || cloudGroup.getVersion().isEmpty() ) {
            cloudGroup.setVersion("DefaultVersion");
        }

        //Check that the user is not creating a cloudGroup within a hostname already existing and the
        //same cloudgroup type configuration
        List<CloudGroup> persistedClouds = cloudGroupStore.getCloudGroups();
        // Checks against stored rows: same host and same type (unless the stored row is an IaaS
        // gateway), same region, or same name each reject the request.
        for (CloudGroup cg : persistedClouds) {


            // The IaaS gateway exclusion lets several groups share the gateway's hostname.
            if (cloudGroup.getHostname().equals(cg.getHostname()) && !cg.getCloudType().equals(IAAS_GATEWAY) && cloudGroup.getCloudType().equals(cg.getCloudType())) {

                throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.configuration.hostname.already.exists", cloudGroup.getHostname());
            }

            //check that user is not setting the same region for the OpenStack type
            if (cloudGroup.getRegion() != null && cloudGroup.getRegion().equals(cg.getRegion())) {

                // A region may be used by only one stored group, whatever its type.
                throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.configuration.region.already.exists", cloudGroup.getRegion());
            }

            //Check that the user is not creating a cloudGroup with the same name that others
            if (cloudGroup.getCloudGroupName().equals(cg.getCloudGroupName())) {

                throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.configuration.already.exists", cloudGroup.getCloudGroupName());
            }

            // Example: stored types [OpenStack, OpenStack, VMware] give {OpenStack=2, VMware=1};
            // if the OpenStack limit is 2, a new OpenStack group is rejected. The count is
            // recomputed on each pass, and with no stored rows this check is never reached.
            Map<String, Integer> cloudMap = getCloudsNum(persistedClouds);
            Integer maxCloudsNum = cloudManager.getMaxCloudsByType(cloudGroup.getCloudType());
            if (cloudMap.get(cloudGroup.getCloudType()) != null && cloudMap.get(cloudGroup.getCloudType()).equals(maxCloudsNum)) {

                throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.type.already.exists", cloudGroup.getCloudType(), maxCloudsNum);
            }

        }

        //Check that the user is not adding a cloudGroup configuration the cloud manager already holds
        List<CloudGroup> savedClouds = cloudManager.getCloudGroups();
        // Repeats the checks against the clouds the manager already holds, which may include
        // configurations the store does not list.
        for (CloudGroup cg : savedClouds) {

            // Null ports become -1 so two groups with no port compare equal and Integer.equals is
            // not called on null.
            Integer p1 = (cloudGroup.getCloudPort() == null ) ? -1 : cloudGroup.getCloudPort().intValue();
            Integer p2 = (cg.getCloudPort() == null ) ? -1 : cg.getCloudPort().intValue();

            // Here a duplicate also needs the same port and username, so the same host may be used
            // with a different port or account.
            if (cloudGroup.getHostname().equals(cg.getHostname()) && cloudGroup.getCloudType().equals(cg.getCloudType()) && p1.equals(p2)
            		&& cloudGroup.getUsername().equals(cg.getUsername()) && !cg.getCloudType().equals(IAAS_GATEWAY)) {

                throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.configuration.hostname.already.exists", cloudGroup.getHostname());
            }

            if (cloudGroup.getCloudGroupName().equals(cg.getCloudGroupName())) {

                throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.configuration.already.exists", cloudGroup.getCloudGroupName());
            }

            // The count still comes from the stored list, not from the manager's list being
            // iterated.
            Map<String, Integer> cloudMap = getCloudsNum(persistedClouds);
            Integer maxCloudsNum = cloudManager.getMaxCloudsByType(cloudGroup.getCloudType());
            if (cloudMap.get(cloudGroup.getCloudType()) != null && cloudMap.get(cloudGroup.getCloudType()).equals(maxCloudsNum)) {

                throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.type.already.exists", cloudGroup.getCloudType(), maxCloudsNum);
            }
        }

        //set timeouts in case any has not been set
        if(cloudGroup.getTimeout() == null) {
            // Only a null timeout is replaced; OpenStack groups with a gateway already received
            // the gateway's timeout above.
            cloudGroup.setTimeout(CloudConfiguration.getDefaultTimeout());
        }

        // The row is saved and read back by its new id so the object handed to the manager carries
        // the stored id; the caller's context is copied because it is set on the request object,
        // not stored.
        String cloudGroupId = cloudGroupStore.addCloudGroup(cloudGroup);
        CloudGroup storedCloudGroup = cloudGroupStore.getCloudGroup(cloudGroupId);
        storedCloudGroup.setContext(cloudGroup.getContext());

        // Trust is set up only for real clouds; mock groups skip certificate handling.
        if(cloudGroup.isTrusted() && !cloudGroup.isMock()) {
            try {
                cloudManager.setCloudCertificateTrust(cloudGroup, true, false);
            }catch(CloudConfigurationException cce) {
                // A CloudConfigurationException propagates unchanged, while any other failure
                // deletes the saved row before reporting a generic failure.
                throw cce;
            }catch(Exception e) {
                cloudGroupStore.deleteCloudGroup(cloudGroupId);
                throw new CloudGroupServicesException(MESSAGES, "exception.failed.to.create.trusted.cloud.group");
            }
        }

        try {
            // The manager loads the stored configuration as a live cloud; any failure here, such
            // as a connection error, deletes the row again and rethrows the original exception.
            cloudManager.addDeploymentCloud(storedCloudGroup);
        }catch(Exception cloudManagerException) {
            //Cloud manager addDeployment is going to load this new configuration as a cloud so
            //if we get any exception (connection, etc) the stored configuration is removed again

            cloudGroupStore.deleteCloudGroup(storedCloudGroup.getId());
            throw cloudManagerException;
        }

    }

    /**
     * Counts groups per cloud type; an empty list yields an empty map, and types with no groups
     * have no entry rather than zero.
     */
    private Map<String, Integer> getCloudsNum(List<CloudGroup> cloudGroupList) {

        Map<String, Integer> map = new HashMap<>();
        int currentCloudsNum = 0;
        for (CloudGroup cg : cloudGroupList) {
            // First sighting of a type stores 1; later ones increment the existing count.
            if (map.get(cg.getCloudType()) == null) {
                map.put(cg.getCloudType(), 1);
            } else {
                currentCloudsNum = map.get(cg.getCloudType());
                map.put(cg.getCloudType(), ++currentCloudsNum);
            }

        }

        return map;
    }

    /**
     * Deletes a CloudGroup, including its CloudGroupConfiguration.
     */
    public synchronized void deleteCloudGroup(String cloudGroupid) throws CloudGroupServicesException {

        // Check user role and throw exception is it is not authorize
        if(!getDomainRoleChecker().can(context.getUser(), CloudConfigurationEvent.Action.CLOUD_REMOVE, context.getDomain())) {

            // Uses the CLOUD_REMOVE action, as preDeleteCloudGroup does.
            throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.authentication.invalid", context.getUser().getName());
        }

        CloudGroup cg = cloudGroupStore.getCloudGroup(cloudGroupid);

        // An unknown id is not an error: the call returns without touching the manager.
        if (cg == null){
            return;
        }

        // The manager receives the current context with the configuration it re-adds or removes.
        cg.setContext(context);

        boolean databaseDeleted = false;

        // If the row is not deleted, either by a false result or a DatabaseException, the
        // configuration is put back into the cloud manager. A DatabaseException is then rethrown.
        try {
            // A false result or a DatabaseException both mean the row still exists, so the
            // configuration is put back into the manager; this undoes the removal performed by
            // preDeleteCloudGroup.
            databaseDeleted = cloudGroupStore.deleteCloudGroup(cloudGroupid);
           if (!databaseDeleted) {
                // If we could not delete the cloud group configuration from the database,
                // put it back into the cloud manager
	            cloudManager.addCloudGroupConfiguration(cg);
           }
        } catch (DatabaseException d) {
        	cloudManager.addCloudGroupConfiguration(cg);
        	throw d;
        }
        // Reached after a true or false delete result, but not after a DatabaseException, which is
        // rethrown above.
        cloudManager.cloudRemoved(cg);

    }

    /**
     * Merges the changed values of the updated cloud group into the managed one and applies them.
     */
    public void updateCloudGroup(CloudGroup updatedCloudGroup, CloudGroup managedCloudGroup) throws CloudGroupServicesException {

        // Check user role and throw exception is it is not authorize
        if(!getDomainRoleChecker().can(context.getUser(), CloudConfigurationEvent.Action.CONFIGURATION_UPDATED, context.getDomain())) {

            // Requires the CONFIGURATION_UPDATED action. Fields that are null (and for most
            // strings, empty) in the update are left at their managed values.
            throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.authentication.invalid", context.getUser().getName());
        }

        // Changes are applied to a clone so the managed object stays as it was if a later check
        // throws.
        CloudGroup mergedCloudGroup = managedCloudGroup.clone();
        mergedCloudGroup.setContext(updatedCloudGroup.getContext());

        // We don't allow to change the region
        if(managedCloudGroup.getRegion()!=null && !managedCloudGroup.getRegion().equals(updatedCloudGroup.getRegion()))
            throw new CloudGroupServicesException(MESSAGES, "exception.update.cloudgroup.region.not.allowed");

        // Set by any changed field; when false, only the trust setting can be acted on below.
        boolean cloudRefreshNeeded = false;

        //We don't allow to change the cloudtype
        if(updatedCloudGroup.getCloudType() != null && !updatedCloudGroup.getCloudType().isEmpty() && !updatedCloudGroup.getCloudType().equals(managedCloudGroup.getCloudType()))
            throw new CloudGroupServicesException(MESSAGES, "exception.update.cloudgroup.types.not.allowed");

        // Region and cloud type cannot change; name, description, credentials and host can, but an
        // IaaS gateway keeps its hostname.
        if(updatedCloudGroup.getCloudGroupName() != null && !updatedCloudGroup.getCloudGroupName().isEmpty() && !updatedCloudGroup.getCloudGroupName().equals(managedCloudGroup.getCloudGroupName())) {
            mergedCloudGroup.setCloudGroupName(updatedCloudGroup.getCloudGroupName());
            cloudRefreshNeeded = true;
        }

        if(updatedCloudGroup.getCloudGroupDescription() != null && !updatedCloudGroup.getCloudGroupDescription().equals(managedCloudGroup.getCloudGroupDescription())) {
            mergedCloudGroup.setCloudGroupDescription(updatedCloudGroup.getCloudGroupDescription());
            cloudRefreshNeeded = true;
        }

        if(updatedCloudGroup.getUsername() != null && !updatedCloudGroup.getUsername().isEmpty() && !updatedCloudGroup.getUsername().equals(managedCloudGroup.getUsername())) {
            mergedCloudGroup.setUsername(updatedCloudGroup.getUsername());
            cloudRefreshNeeded = true;
        }

        if(updatedCloudGroup.getPassword() != null && !updatedCloudGroup.getPassword().isEmpty() && !updatedCloudGroup.getPassword().equals(managedCloudGroup.getPassword())) {
            mergedCloudGroup.setPassword(updatedCloudGroup.getPassword());
            cloudRefreshNeeded = true;
        }

        if(updatedCloudGroup.getHostname() != null && !updatedCloudGroup.getHostname().isEmpty() && !updatedCloudGroup.getHostname().equals(managedCloudGroup.getHostname())) {
            if(managedCloudGroup.getCloudType().equals(IAAS_GATEWAY))
                throw new CloudGroupServicesException(MESSAGES, "exception.update.cloudgroup.hostname.not.allowed");
            mergedCloudGroup.setHostname(updatedCloudGroup.getHostname());
            cloudRefreshNeeded = true;
        }

        // For VMware the port is compared even when the update's port is null, so a null port in
        // the update clears a set port. Other types ignore a null port and reject any port change
        // on an IaaS gateway.
        if(managedCloudGroup.getCloudType().equals(VMWARE_CLOUD)) {
            if(managedCloudGroup.getCloudPort() != null) {
                if(!managedCloudGroup.getCloudPort().equals(updatedCloudGroup.getCloudPort())) {
                    mergedCloudGroup.setCloudPort(updatedCloudGroup.getCloudPort());
                    cloudRefreshNeeded = true;
                }
            }else {
                if(updatedCloudGroup.getCloudPort() != null) {
                    mergedCloudGroup.setCloudPort(updatedCloudGroup.getCloudPort());
                    cloudRefreshNeeded = true;
                }
            }
        }else {
            if(updatedCloudGroup.getCloudPort() != null && !updatedCloudGroup.getCloudPort().equals(managedCloudGroup.getCloudPort())) {
                if(managedCloudGroup.getCloudType().equals(IAAS_GATEWAY))
                    throw new CloudGroupServicesException(MESSAGES, "exception.update.cloudgroup.port.not.allowed");
                mergedCloudGroup.setCloudPort(updatedCloudGroup.getCloudPort());
                cloudRefreshNeeded = true;
            }
        }

        // Uses the same rule as creation: an empty version list from the manager accepts any
        // version.
        if(updatedCloudGroup.getVersion() != null && !updatedCloudGroup.getVersion().isEmpty() && !updatedCloudGroup.getVersion().equals(managedCloudGroup.getVersion())) {
            Collection<String> versions = cloudManager.getAvailableCloudTypes().get(managedCloudGroup.getCloudType());
            if (!versions.isEmpty() && !versions.contains(updatedCloudGroup.getVersion())) {

                throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.version.invalid", updatedCloudGroup.getVersion());
            }
            mergedCloudGroup.setVersion(updatedCloudGroup.getVersion());
            cloudRefreshNeeded = true;
        }

        if(updatedCloudGroup.getTimeout() != null && !updatedCloudGroup.getTimeout().equals(managedCloudGroup.getTimeout())) {
            mergedCloudGroup.setTimeout(updatedCloudGroup.getTimeout());
            cloudRefreshNeeded = true;
        }

        if(updatedCloudGroup.getTenantName() != null && !updatedCloudGroup.getTenantName().equals(managedCloudGroup.getTenantName())) {
            mergedCloudGroup.setTenantName(updatedCloudGroup.getTenantName());
            cloudRefreshNeeded = true;
        }

        if(updatedCloudGroup.getQpidUsername() != null && !updatedCloudGroup.getQpidUsername().equals(managedCloudGroup.getQpidUsername())) {
            mergedCloudGroup.setQpidUsername(updatedCloudGroup.getQpidUsername());
            cloudRefreshNeeded = true;
        }

        if(updatedCloudGroup.getQpidPassword() != null && !updatedCloudGroup.getQpidPassword().equals(managedCloudGroup.getQpidPassword())) {
            mergedCloudGroup.setQpidPassword(updatedCloudGroup.getQpidPassword());
            cloudRefreshNeeded = true;
        }

        if(updatedCloudGroup.isSslEnabled() != null && updatedCloudGroup.isSslEnabled() != managedCloudGroup.isSslEnabled()) {
            mergedCloudGroup.setSslEnabled(updatedCloudGroup.isSslEnabled());
            cloudRefreshNeeded = true;
        }

        if(updatedCloudGroup.getJmsPort() != null && !updatedCloudGroup.getJmsPort().equals(managedCloudGroup.getJmsPort())) {
            mergedCloudGroup.setJmsPort(updatedCloudGroup.getJmsPort());
            cloudRefreshNeeded = true;
        }

        if(updatedCloudGroup.isJmsSslEnable() != null && updatedCloudGroup.isJmsSslEnable() != managedCloudGroup.isJmsSslEnable()) {
            mergedCloudGroup.setJmsSslEnable(updatedCloudGroup.isJmsSslEnable());
            cloudRefreshNeeded = true;
        }

        // A mock group stays mock and always triggers a refresh, so an update to a mock group
        // never takes the trust-only branch below.
        if(managedCloudGroup.isMock()) {
            mergedCloudGroup.setMock(true);
            cloudRefreshNeeded = true;
        }

        // if the cloud should not be trusted any more and nothing else changed, it is set to untrusted reverting the previous certificate
        if(!updatedCloudGroup.isTrusted() && !cloudRefreshNeeded) {
            // With trust removed and nothing else changed, only the certificate trust is reverted
            // in the manager and the method returns without writing to the store.
            mergedCloudGroup.setTrusted(false);
            cloudManager.setCloudCertificateTrust(mergedCloudGroup, false, false);
            return;
        }else if(updatedCloudGroup.isTrusted()) { //if cloud should be trusted, the merged cloud group is marked as trusted
            // When the update is untrusted but other fields changed, the merged group keeps the
            // managed group's trust value.
            mergedCloudGroup.setTrusted(true);
        }

        // The manager is reconfigured before the store is written; if reconfiguration throws, the
        // stored row is not updated.
        cloudManager.configureDeploymentCloud(mergedCloudGroup);

        cloudGroupStore.updateCloudGroup(mergedCloudGroup);
    }

    /**
     * Returns the certificate of the given host
     */
    public Certificate getCloudGroupCertificate(String hostname, int port, String type) throws Exception {

        // Check user role and throw exception is it is not authorize
        if(!getDomainRoleChecker().can(context.getUser(), CloudConfigurationEvent.Action.CLOUD_Certificate_GET, context.getDomain())) {

            // Requires the CLOUD_Certificate_GET action for the context domain.
            throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.authentication.invalid", context.getUser().getName());
        }

        // For OpenStack the port argument is ignored and the certificate is read from the Qpid key
        // store under the CFS home at port 5671; other types fetch it from an https URL with the
        // given host and port.
        if(OPENSTACK_CLOUD.equals(type)) {
            return QpidSslKeyStore.getInstance(FileUtils.getCFSHome()).getCertificate(hostname, DEFAULT_AMQP_CONNECTION_SSL_PORT);
        }else {
        	URL url = new URL("https", hostname, port, "");
			return SSLKeyStore.getCertificate(url);
        }
    }

    /**
     * Deletes a CloudGroup preparation, including its CloudGroupConfiguration.
     */
    public void preDeleteCloudGroup(String cloudGroupid) throws CloudGroupServicesException {

        // Check user role and throw exception is it is not authorize
        if (!getDomainRoleChecker().can(context.getUser(), CloudConfigurationEvent.Action.CLOUD_REMOVE, context.getDomain())) {

            // Uses CLOUD_REMOVE; the group may exist only in the store, only in the manager, or in
            // both.
            throw new CloudGroupServicesException(MESSAGES, "exception.cloudgroup.authentication.invalid", context.getUser().getName());
        }

        // May be null when the configuration is only held in memory.
        CloudGroup cg = cloudGroupStore.getCloudGroup(cloudGroupid);

        //check if we are removing an IaaS Gateway and we still have openStack configurations
        List<CloudGroup> cloudGroups = cloudManager.getCloudGroups();
        boolean existsInCloudManager = false;
        CloudGroup managerCloudGroup = null;
        for (CloudGroup cloudGroup : cloudGroups) {

            // Removing an IaaS gateway is refused while the manager still holds any OpenStack
            // group.
            if(cg != null && cg.getCloudType().equals(IAAS_GATEWAY) && cloudGroup.getCloudType().equals(OPENSTACK_CLOUD))
                throw new CloudGroupServicesException(MESSAGES, "exception.iaasgatewat.cannot.deleted");

            if(cloudGroup.getId().equals(cloudGroupid)) {
                existsInCloudManager = true;
                managerCloudGroup = cloudGroup;
                // Stops at the match unless the group is an IaaS gateway, in which case the scan
                // continues so every OpenStack group is checked.
                if (cg == null || !cg.getCloudType().equals(IAAS_GATEWAY))
                    break;
            }
        }

        // we really want to get rid of a problematic config so let's check for it in the memory
        if (cg == null && !existsInCloudManager) {
            // Thrown only when the id is found neither in the store nor in the manager.
            throw new ResourceDoesNotExistException(cloudGroupid, locale);
        }

        // Falls back to the manager's copy so a configuration missing from the store can still be
        // removed.
        if (cg == null) {
            cg = managerCloudGroup;
        }

        cg.setContext(context);

        // A running deployment cloud is shut down before the manager drops its configuration; the
        // stored row is left for deleteCloudGroup.
        Cloud cloud = cloudManager.getDeploymentCloud(cloudGroupid);
        if(cloud != null)
            cloud.shutdown();
        cloudManager.removeCloud(cg);

    }
    /**
     * Called by every operation for its authorization check.
     */
    public RoleChecker<Domain> getDomainRoleChecker() {
        return domainRoleChecker;
    }

    public void setDomainRoleChecker(RoleChecker<Domain> domainRoleChecker) {
        this.domainRoleChecker = domainRoleChecker;
    }
}

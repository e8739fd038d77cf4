package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.cloud.ds.internal.DSBaseService;
import com.ibm.cfs.services.cloud.ds.internal.DSCloudProxy;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Common methods for updating deployment and preparing for deployment removal.
 */
class DeploymentRefreshUtils {
    
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    /**
     * A new DSBaseService is built on each call.
     */
    private static ExpirationPolicyServices getExpirationPolicyServices() {
        return new DSBaseService().getExpirationPolicyServices();
    }
    
    private static RequestLifecycleServices getRequestLifecycleServices() {
        return new DSBaseService().getRequestLifecycleServices();
    }
    
    /**
     * Retrieves/copies/creates the SCE project that the provided cloud deployment should be associated with
     * @param cloudDeployment   Cloud deployment
     * @param cloud
     * @param projectStore
     * @param domainStore
     * @return Project matching deployment (either found, or created)
     */
    public static Project findDestinationProject(Deployment cloudDeployment, Cloud cloud, ProjectStore projectStore, DomainStore domainStore) {

        // When the deployment has a project, this method sets that project to null on the passed
        // deployment. The caller must assign the returned project.
        Project cloudProject = cloudDeployment.getProject();
        Domain defaultDomain = domainStore.getDefaultDomain();
        if (cloudProject == null) {
            // the deployment isn't associated with a project from the cloud.  Associate the deployment
            // with the default project
            return projectStore.getDefaultProject(defaultDomain.getId());
        }

        // Found an associated project, set the project to null for now to avoid collisions updating it below
        cloudDeployment.setProject(null);

        // The deployment is already associated with a project, look up the SCE project matching it
        String destinationProjectCloudId = UIDUtil.createUid(cloud.getId(), cloudProject.getCloudId());
        // Only the cloud UID is used here because name and domain are null. The UID joins the
        // cloud's ID with the project's cloud ID, so the same project ID from two clouds gives two
        // different UIDs.
        Project destinationProject = getDestinationProject(destinationProjectCloudId, null, null, projectStore, domainStore);

        if (destinationProject == null) {
            // no matching SCE project, copy it from the cloud
            if("OpenStack".equals(cloud.getCloudManagementSystemName())){
                DSCloudProxy cloudProxy = new DSCloudProxy();
                // For OpenStack the project is read through the access service of DSCloudProxy's
                // cloud, not the cloud passed in. The domain lookup further down still uses the
                // passed cloud.
                destinationProject = cloudProxy.getCloud().getAccessService().getProject(destinationProjectCloudId);
            } else {
                destinationProject = cloud.getAccessService().getProject(destinationProjectCloudId);
            }

            if (destinationProject == null) {
                // If the project was deleted on the Cloud, but the deployment not yet
                // deleted, the deployment will be added to the default project, it won't be lost.
                Log.getInstance().finer("Cloud project with ID " + destinationProjectCloudId + " no longer exists on"
                    + " the Cloud. The deployment ownership info must be outdated, and it will be placed in the default"
                    + " project.");
                return projectStore.getDefaultProject(defaultDomain.getId());
            }
            // A).Check if this project is created from a different domain, get its domain name and check the domain
            // compatibility. 
            // B).There could be 2 projects with same project name and same domain name from different cloud-to-sce connections.
            // We have to use both project name and domain name to retrieve the already-existing project.
            String domainCloudUid = destinationProject.getDomain() == null ? null : destinationProject.getDomain()
                .getCloudID();
            // A second lookup first tries project name plus domain cloud UID, because two
            // connections can each hold a project with the same name and domain. It falls back to
            // the project's own cloud ID.
            Project persistedProject = getDestinationProject(destinationProject.getCloudId(), destinationProject.getName(), 
                                                             domainCloudUid, projectStore, domainStore);
            if (persistedProject != null) {
                return persistedProject;
            }
            // Members are dropped before the project is stored, so members unknown to the database
            // cannot break constraints.
            destinationProject.getMembers().clear(); // prevent constraint errors if the user didn't yet exist on the SCE
            try {
                Domain domain = null;
                if(destinationProject.getDomain() == null || destinationProject.getDomain().getCloudID() == null) {
                    // The destinationProject has no domain set, that is, destinationProject is in the default domain
                    domain = domainStore.getDefaultDomain();
                } else {
                    // The Cloud's own domain is looked up first. Its name is then used to find the
                    // matching SCE domain.
                    domain = cloud.getAccessService().getDomainByCloudId(destinationProject.getDomain().getCloudID());
                    if (domain == null) {
                        // The domain of destinationProject is unknown on the Cloud, so it is placed in the
                        // default domain instead.
                        Log.getInstance().severe("The domain of this project: [ " + destinationProject + " ] can not be " + 
                                                 "found in the Cloud. Ignore synchronizing it to SCE");
                        domain = domainStore.getDefaultDomain();
                    } else {
                        // The destinationProject has a domain set and the domain is known on the Cloud
                        // Go to get the SCE domain having the same domain name by which we can add this
                        // destinationProject to the same SCE domain
                        domain = domainStore.getDomainByName(domain.getName());                  
                    }
                }
                if (domain == null) {
                    // No SCE domain with the Cloud domain's name exists yet, so the default domain is used.
                    domain = domainStore.getDefaultDomain();
                }
                // A project with this name may already exist in the resolved domain. If so, that
                // project is reused and no duplicate is created.
                if(destinationProject.getName() != null) {
                    //Query DB first
                    persistedProject = projectStore.getProjectByName(destinationProject.getName(), domain.getId());
                    if (persistedProject != null) {
                        return persistedProject;
                    }
                }
                // Project is not saved to the DB, set the domain of this destinationProject to one SCE domain, that is
                // its corresponding domain if Cloud domain exists or the default domain if the Cloud domain doesn't exist.
                destinationProject.setDomain(domain);
                // The project is flagged public only when its name equals the reserved public
                // project name.
                if(ProjectServices.PUBLIC_PROJECT_NAME.equals(destinationProject.getName())) {
                    destinationProject.setPublicProject(true);
                }
                projectStore.createProject(destinationProject);
                
                // all "create project" calls should also create request lifecycle actions for that project
                RequestLifecycleServices requestLifecycleServices = getRequestLifecycleServices();
                // This runs after createProject, so the project already has its ID.
                requestLifecycleServices.createLifecycleActions("PROJECT", destinationProject.getId());
                
                // create expiration policy for the project
                ExpirationPolicyServices expirationPolicies = getExpirationPolicyServices();
                // Each new project gets a default expiration policy keyed by its ID and the
                // PROJECT resource type.
                expirationPolicies.createDefaultExpirationPolicy(destinationProject.getId(), ResourceType.PROJECT.toString());

            } catch (DatabaseException e) {
                Log.getInstance().finer("Exception adding new project "
                    + destinationProject.getName()
                    + " it must have already been added by a separate cloud or project synchronization thread.");
                // The insert most likely failed because another synchronization thread saved the
                // same project first, so it is re-read by cloud ID. If it is still absent, the
                // deployment goes to the default project.
                destinationProject = projectStore.getProjectByCloudId(destinationProject.getCloudId());
                if (destinationProject == null) {
                    Log.getInstance().warning(
                        MESSAGES.getDetailedMessage(
                            "log.warning.deployment.synchronization.failed.to.create.project",
                            new Object[]{cloudDeployment.getName(), destinationProjectCloudId, e.getMessage()}));
                    return projectStore.getDefaultProject(defaultDomain.getId());
                }
            }

        }

        return destinationProject;
    }

    /**
     * Name plus domain takes precedence only when both are given and the domain is found. In that
     * case the name lookup result is returned even if it is null, and the cloud ID is not tried.
     * An empty or null cloud UID yields null.
     */
    private static Project getDestinationProject(String projectCloudUid, String projectName, String domainCloudUid, 
                                                 ProjectStore projectStore, DomainStore domainStore) {
        if (projectName != null && domainCloudUid != null) {
            Domain domain = domainStore.getDomainByCloudId(domainCloudUid);
            if (domain != null) {
                return projectStore.getProjectByName(projectName, domain.getId());
            }
        }
        if (projectCloudUid != null && !projectCloudUid.isEmpty()) {
           return projectStore.getProjectByCloudId(projectCloudUid);
        }
        return null;
    }
}

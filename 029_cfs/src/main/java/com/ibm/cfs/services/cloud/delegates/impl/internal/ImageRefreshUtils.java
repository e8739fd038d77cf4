/*
 * Works out which stored project an image found during cloud synchronization should belong to. The
 * image's own project reference is read and then cleared. The store is searched by cloud id first.
 * If that fails, the project is fetched from the cloud, through the DSCloudProxy cloud for
 * OpenStack or the given cloud otherwise, and the store is searched again by name and domain. If
 * there is still no match, the project is created locally with lifecycle actions and a default
 * expiration policy. Any dead end falls back to the default domain's default project.
 */
package com.ibm.cfs.services.cloud.delegates.impl.internal;

import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.cloud.ds.internal.DSBaseService;
import com.ibm.cfs.services.cloud.ds.internal.DSCloudProxy;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

class ImageRefreshUtils {

    private final static LocalizedMessages MESSAGES = Messages.getInstance();
    
    /**
     * Each call builds a new DSBaseService and asks it for the service, so nothing is cached
     * between calls.
     */
    private static ExpirationPolicyServices getExpirationPolicyServices() {
        return new DSBaseService().getExpirationPolicyServices();
    }
    
    private static RequestLifecycleServices getRequestLifecycleServices() {
        return new DSBaseService().getRequestLifecycleServices();
    }

    /**
     * Every return is one of four things: a project found in the store, a project created here, a
     * project re-read after a failed insert, or the default domain's default project. As a side
     * effect, an image that had a project leaves with its project set to null.
     */
    public static Project findDestinationProject(Image cloudImage, Cloud cloud, ProjectStore projectManager, DomainStore domainManager) {

        Project cloudProject = cloudImage.getProject();
        Domain defaultDomain = domainManager.getDefaultDomain();

        // An image with no ownership info needs no lookup; it goes straight to the default
        // project.
        if (cloudProject == null) {
            return projectManager.getDefaultProject(defaultDomain.getId());
        }

        // The project object on the image comes from the cloud and is not a stored record, so it
        // is detached here; after this call the image has no project unless the caller sets the
        // returned one.
        cloudImage.setProject(null);

        String destinationProjectCloudId = cloudProject.getCloudId();

        // With null name and domain, the helper skips the name lookup and searches only by cloud
        // id.
        Project destinationProject = getDestinationProject(destinationProjectCloudId, null, null, projectManager, domainManager);

        if (destinationProject == null) {

            // The match is an exact, case-sensitive comparison against the management system name.
            if ("OpenStack".equals(cloud.getCloudManagementSystemName())) {
                
                // for OpenStack, retrieve the project through the cloud proxy
                DSCloudProxy cloudProxy = new DSCloudProxy();
                // For OpenStack the proxy's cloud is queried instead of the cloud passed in.
                destinationProject = cloudProxy.getCloud().getAccessService().getProject(destinationProjectCloudId);
                
            } else {
                destinationProject = cloud.getAccessService().getProject(destinationProjectCloudId);
            }
            
            if (destinationProject == null) {

                // the project does not exist on the cloud
                Log.getInstance().finer("Cloud project with ID " + destinationProjectCloudId + " no longer exists on the Cloud. "
                            + "The image ownership info must be outdated, and it will be placed in the default project.");

                return projectManager.getDefaultProject(defaultDomain.getId());
            }

            // When the project has no domain this stays null, and the helper below then repeats
            // only the cloud id lookup.
            String domainCloudUid = (destinationProject.getDomain() == null) ? null : destinationProject.getDomain().getCloudID();

            //we've found the specified project on the cloud, but not by its cloud id here -
            //try to lookup project in the database using other attributes

            Project persistedProject = getDestinationProject(destinationProjectCloudId,
                                                             destinationProject.getName(),
                                                             domainCloudUid,
                                                             projectManager,
                                                             domainManager);

            // A project matched by name in the same domain is reused, even if its stored cloud id
            // differs.
            if (persistedProject != null) {
                return persistedProject;
            }

            // the project is created without user info; if it has no domain info, it is placed in the default domain.
            destinationProject.getMembers().clear();

            // Any DatabaseException from the domain lookups, the name check or the creation steps
            // ends in the catch below, which treats it as a concurrent insert by another thread.
            try {

                Domain domain = null;

                // Domain resolution has three outcomes: no domain or no domain cloud id gives the
                // default domain; a cloud domain whose name exists locally gives that local
                // domain; a cloud domain that is missing in the cloud or unknown locally gives the
                // default domain.
                if (destinationProject.getDomain() == null || destinationProject.getDomain().getCloudID() == null) {
                    // if no domain for the image's project, put the image's project in default domain
                    domain = domainManager.getDefaultDomain();
                } else {
                    // project has domain, need to verify the domain exists in the cloud. If not, place the image project in default domain.
                    domain = cloud.getAccessService().getDomainByCloudId(destinationProject.getDomain().getCloudID());
                    
                    if (domain != null) {
                        // The cloud domain is mapped to the local record by name, not by cloud id.
                        domain = domainManager.getDomainByName(domain.getName());
                        if (domain == null) {
                            domain = domainManager.getDefaultDomain();
                        }
                    } else {
                        Log.getInstance().severe("The domain of this project: [ " + destinationProject + " ] can not be found in the Cloud. "
                                + "Ignore synchronizing it to SCE");
                        domain = domainManager.getDefaultDomain();
                    }
                }

                // This stops a second project with the same name being created in the chosen
                // domain. Unnamed projects skip the check and are always created.
                if (destinationProject.getName() != null) {
                    persistedProject = projectManager.getProjectByName(destinationProject.getName(), domain.getId());
                    if (persistedProject != null) {
                        return persistedProject;
                    }
                }

                // The domain is set only after resolution, so the saved project points at a local
                // domain record rather than the cloud one.
                destinationProject.setDomain(domain);

                // A project whose name equals the public project constant is flagged public before
                // it is saved.
                if (ProjectServices.PUBLIC_PROJECT_NAME.equals(destinationProject.getName())) {
                    destinationProject.setPublicProject(true);
                }

                projectManager.createProject(destinationProject);

                // Both follow-up calls key on the project's id as it stands after createProject,
                // so they must stay after the creation.
                RequestLifecycleServices requestLifecycleServices = getRequestLifecycleServices();
                requestLifecycleServices.createLifecycleActions("PROJECT", destinationProject.getId());

                ExpirationPolicyServices expirationPolicies = getExpirationPolicyServices();
                expirationPolicies.createDefaultExpirationPolicy(destinationProject.getId(), ResourceType.PROJECT.toString());

                return destinationProject;

            } catch (DatabaseException e) {

                Log.getInstance().finer("Exception adding new project " + destinationProject.getName() + " it must have already "
                        + "been added by a separate cloud or project synchronization thread.");

                // Re-reads by cloud id; if another thread inserted the same project, that stored
                // row is returned.
                destinationProject = projectManager.getProjectByCloudId(destinationProject.getCloudId());

                // Still missing after the re-read: a warning names the image and the cloud id, and
                // the image goes to the default project.
                if (destinationProject == null) {
                    String warning = MESSAGES.getDetailedMessage("log.warning.image.synchronization.failed.to.create.project",
                                                                                cloudImage.getName(),
                                                                                destinationProjectCloudId,
                                                                                e.getMessage());
                    Log.getInstance().warning(warning);

                    return projectManager.getDefaultProject(defaultDomain.getId());
                } else {
                    return destinationProject;
                }
            }

        } else {
            return destinationProject;
        }

    }

    /**
     * If both name and domain cloud id are given and that domain exists locally, the name lookup's
     * result is returned as is, even when it is null, and the cloud id is not consulted. Otherwise
     * the lookup is by cloud id. For example, name "dev" in a known domain returns
     * getProjectByName("dev", domainId).
     */
    private static Project getDestinationProject(String projectCloudUid, String projectName, String domainCloudUid, ProjectStore projectManager, DomainStore domainManager) {

        Project desProject = null;

        if (projectName != null & domainCloudUid != null) {
            Domain domain = domainManager.getDomainByCloudId(domainCloudUid);
            // An unknown domain falls through to the cloud id lookup.
            if (domain != null) {
                return projectManager.getProjectByName(projectName, domain.getId());
            }
        }

        // A null or empty cloud id leaves the result null.
        if (projectCloudUid != null && !projectCloudUid.isEmpty()) {

            // try to find our image's current location, the project on the image ownership info.
            desProject = projectManager.getProjectByCloudId(projectCloudUid);
        }

        return desProject;
    }

}

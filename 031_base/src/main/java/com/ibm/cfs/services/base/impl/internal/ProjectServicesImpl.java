/*
 * Manages projects on top of a project store, a user store and a domain store. It creates,
 * updates, deletes and lists projects, edits their member lists and member roles, and installs
 * each domain's public and staging projects. Outside this class, instances come from
 * ProjectServicesImplBuilder, which fills in the stores, cloud, expiration-policy service and
 * context. The two role checkers and the cloud synchronization delegate are supplied only through
 * setters, so they must be set before any method that uses them is called. Most mutating methods
 * follow one path: validate with assertValidProject and assertValidUser, ask a RoleChecker whether
 * the context user may act, write through the project store, then build a ProjectEvent and hand it
 * synchronously to every registered listener.
 */
package com.ibm.cfs.services.base.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.app.services.exceptions.ProjectException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.events.ProjectEvent;
import com.ibm.cfs.core.resources.events.ProjectEvent.Action;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.base.delegates.CloudSynchronizationDelegate;
import com.ibm.cfs.services.base.ds.internal.DSRequestLifecycleServiceProxy;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class ProjectServicesImpl extends AbstractServices implements ProjectServices, EventSource<ProjectEvent> {

    /**
     * Shared localized bundle; every exception key such as "exception.project.name.exist" and the
     * toString text are resolved here.
     */
    private static LocalizedMessages MESSAGE = Messages.getInstance();
    
    /**
     * Used only by getVolumesByProject; when it is null the volume check finds nothing, so
     * projects count as having no volumes.
     */
    private Cloud cloud; 

    private UserStore userStore;
    private DomainStore domainStore; 
    private ExpirationPolicyServices expirationPolicyService; 
    /**
     * Listeners are notified in insertion order. A listener added twice is notified twice, and
     * removeEventListener drops only its first occurrence.
     */
    private final List<EventListener<ProjectEvent>> listeners = new ArrayList();
    /**
     * projectRoleChecker decides actions on one project (add, remove and re-role members, update);
     * domainRoleChecker decides domain-level actions (creation, update, deletion).
     */
    private RoleChecker<Project> projectRoleChecker;
    private RoleChecker<Domain> domainRoleChecker;
    /**
     * Used only by connectToCloud and disconnectFromCloud; it is set through
     * setProjectSynchronizeDelegate, not by the builder.
     */
    private CloudSynchronizationDelegate projectSynchronizeDelegate;

    private final Logger log = Log.getInstance();

    /**
     * Resource-type string passed to createDefaultExpirationPolicy when the public and staging
     * projects are installed.
     */
    private final String PROJECT = "project";

    /**
     * Fills a fresh builder starting with the context; the caller then takes the object from
     * getInstance. The build methods write straight into that one instance, so any later build
     * call on the returned builder changes the same object.
     */
    public static ProjectServicesImplBuilder getBuilder(Cloud cloud, ProjectStore projectStore, UserStore userStore, DomainStore domainStore,  ExpirationPolicyServices expirPolicyService, CFSContext context) {
        ProjectServicesImplBuilder builder = new ProjectServicesImplBuilder();
        builder.buildContext(context);
        builder.buildCloud(cloud);
        builder.buildProjectStore(projectStore);
        builder.buildUserStore(userStore);
        builder.buildDomainStore(domainStore);
        builder.buildExpirationPolicyService(expirPolicyService); 
        return builder;
    }

    public static class ProjectServicesImplBuilder {

        /**
         * Created once per builder; each build call mutates it, and getInstance returns this same
         * reference every time.
         */
        private final ProjectServicesImpl instance = new ProjectServicesImpl();

        ProjectServicesImplBuilder() {
        }

        public void buildContext(final CFSContext context) {
            // setContext is inherited; the context supplies the acting user and locale for
            // permission checks and events.
            instance.setContext(context);
        }

        public void buildCloud(Cloud cloud) {
        	instance.cloud = cloud; 
        }
        public void buildUserStore(final  UserStore store) {
            instance.userStore = store;
        }
        
        public void buildExpirationPolicyService(final  ExpirationPolicyServices service) {
        	instance.expirationPolicyService = service; 
        }

        public void buildProjectStore(ProjectStore store) {
            // projectManager is the inherited store field that every project read and write in
            // this class goes through.
            instance.projectManager = store;
        }
        
        public void buildDomainStore(DomainStore domainStore) {
        	instance.domainStore = domainStore; 
        }

        public ProjectServicesImpl getInstance() {
            return this.instance;
        }
    }

    /**
     * Used by the builder; every field stays null until the matching build or set method runs.
     */
    private ProjectServicesImpl() {
    }
    private ProjectServicesImpl(ProjectStore projectManager, UserStore userStore, ExpirationPolicyServices expirationPolicyService, CFSContext context) {
        super(projectManager, context);
        this.userStore = userStore;
        this.expirationPolicyService= expirationPolicyService ;
    }

    /**
     * Writes nothing to the store: after the checks pass, the request exists only as the
     * PROJECT_ACCESS_REQUEST event handed to listeners.
     */
    public void requestProjectAccess(String username, String projectId) throws NotificationException, ProjectException {
        Project project = this.assertValidProject(projectId, false);
        User requestor = this.assertValidUser(username, project.getDomain().getId());
        User owner = project.getOwner();
        if ( owner == null ) {
            throw new ProjectException(MESSAGE, "exception.project.no.owner", new Object[]{project.getName()});
        }

        // Membership is decided by User.equals through List.contains.
        if ( project.getMembers().contains(requestor) ) {
            throw new ProjectException(MESSAGE, "exception.project.user.already", new Object[]{username, project.getName()});
        }

        ProjectEvent e = new ProjectEvent(project, ProjectEvent.Action.PROJECT_ACCESS_REQUEST, context);
        notifyListeners(e);
    }

    /**
     * A null id gives IllegalArgumentException and an unknown id gives
     * ResourceDoesNotExistException. fullLoad is passed to the store; deleteProject and
     * isProjectRemovableByID pass true because they inspect images and deployments.
     */
    private Project assertValidProject(String projectId, boolean fullLoad) {
        if(projectId == null)
            throw new IllegalArgumentException(MESSAGE.getString(locale, "illegal.argument.project.id.null"));

        Project project = projectManager.getProjectByID(projectId, fullLoad);
        if(project == null)
            throw new ResourceDoesNotExistException(projectId, locale);
        return project;
    }

    /**
     * A null name gives IllegalArgumentException and an unknown user gives
     * ResourceDoesNotExistException. The default admin skips the domain test; anyone else must be
     * in the project's domain. For example, a user in domain d2 checked against a project in d1
     * gets "exception.project.domain.confusion" naming d2's domain.
     */
    private User assertValidUser(String username, String projectDomainId) throws ProjectException {
        if(username == null)
            throw new IllegalArgumentException(MESSAGE.getString(locale, "illegal.argument.user.name.null"));

        User user = userStore.getUser(username);
        if(user == null) {
            throw new ResourceDoesNotExistException(username, locale);
        } else {
            if ( !user.isDefaultAdmin() )
                if ( !user.getDomain().getId().equals(projectDomainId) ) {
                    throw new ProjectException(MESSAGE, "exception.project.domain.confusion", new Object[] { user.getDomain().getName() });
                }
        }
        return user;
    }

    /**
     * Returns false for an unknown username instead of throwing.
     */
    private boolean isKnownSCEAdmin(String username) {
        User user = userStore.getUser(username);
        return user != null && user.isSCEAdmin();
    }

    /**
     * Refuses the public project, validates the user against the project's domain, and requires
     * the context user to pass the PROJECT_USER_ADD_SUCCESSFUL check. The store's boolean result
     * is returned, and an event fires in both outcomes with the added user as participant.
     */
    public boolean addUserToProject(String username, String projectId, Role role) throws ProjectException {
	Project project = assertValidProject(projectId, false);
	if (project.isPublicProject()) {
			throw new ProjectException(MESSAGE, "exception.project.write.protect", new Object[]{ProjectServices.PUBLIC_PROJECT_NAME});
	} else {
		Project proj = assertValidProject(projectId, false);
		User userToAdd = assertValidUser(username, proj.getDomain().getId());
		if(!getProjectRoleChecker().can(context.getUser(), Action.PROJECT_USER_ADD_SUCCESSFUL, proj)) {
			throw new ProjectException(MESSAGE, "exception.project.user.cannot.update", new Object[]{context.getUser().getUsername(), Role.convertToString( getProjectRoleChecker().whoCan(Action.PROJECT_USER_ADD_SUCCESSFUL), context.getLocale())});
	    }
	    // A null role means the new member gets Role.USER.
	    Role assignedRole = ( role == null ? Role.USER : role );
	    boolean addedUser = projectManager.addUserToProject(username, projectId, assignedRole);
	    Action addAction = Action.PROJECT_USER_ADD_SUCCESSFUL;
	    // A store result of false is not an exception; the caller sees it in the return value and
	    // listeners get PROJECT_USER_ADD_FAIL.
	    if ( !addedUser ) {
	        addAction = Action.PROJECT_USER_ADD_FAIL;
	    }
	    ProjectEvent e = new ProjectEvent(proj, addAction, context);
	    e.addEventParticipants(new Resource[]{ userToAdd } );
	    notifyListeners(e);
	    return addedUser;
	}
    }
    
    /**
     * Checks run in order: non-null project, non-empty name, creation permission, reserved name,
     * name unique in the domain, valid members. Only then is the project stored and the
     * PROJECT_CREATION event fired.
     */
    public void createProject(Project project) throws ProjectException {
        if(project == null )
            throw new IllegalArgumentException(MESSAGE.getString(locale, "illegal.argument.project.null"));
        if(project.getName() == null || project.getName().equals("")) {
            throw new IllegalArgumentException(MESSAGE.getString(locale, "illegal.argument.project.name.null"));
        }
        // Check if project creation can be open to all users
        String enableCreate = ConfigFileManager.getInstance().deploymentConfig().getProperty("com.ibm.cfs.project.creation.by.user", "false");

        /**
         * For non-admin user, check whether project creation can be open and whether the user can create a project in the given domain
         */
        if (!context.getUser().isAdmin() && !Boolean.parseBoolean(enableCreate)) {
        	// The "who can" text in this message comes from the project checker's list for
        	// PROJECT_CREATION.
        	throw new ProjectException(MESSAGE, "exception.project.user.cannot.create", new Object[]{context.getUser().getUsername(), Role.convertToString(getProjectRoleChecker().whoCan(Action.PROJECT_CREATION), context.getLocale())});
        } else {
        	// Admins, or every user when the property is "true", still face the domain checker
        	// below.
        	if (project.getDomain() == null ) {
				// Filled in before the domain permission check and the name lookup, so both use
				// the creator's domain.
				project.setDomain(context.getUser().getDomain());	// If the domain is not set, use user's domain
			}
        	if(!getDomainRoleChecker().can(context.getUser(), Action.PROJECT_CREATION, project.getDomain())) {
        		throw new ProjectException(MESSAGE, "exception.project.user.cannot.create", new Object[]{context.getUser().getUsername(), Role.convertToString( getProjectRoleChecker().whoCan(Action.PROJECT_CREATION), context.getLocale())});
            }
		}
	
        // Check if the project name is the reserved default project name
        if (project.getName().equals(ProjectServices.PUBLIC_PROJECT_NAME)) {
            throw new ProjectException(MESSAGE, "exception.project.name.reserved", new Object[]{ProjectServices.PUBLIC_PROJECT_NAME});
        }
        	
        // Check for duplicate project names within the same domain
        Project existingProject = projectManager.getProjectByName(project.getName(), project.getDomain().getId());
        if(existingProject != null)
            throw new ProjectException(MESSAGE, "exception.project.name.exist", new Object[]{project.getName()});

        try {

            // Members without a role get USER, and each member must belong to the project's
            // domain. A ProjectException from assertValidUser is not a DatabaseException, so it
            // leaves the method directly before anything is stored.
            for(User member : project.getMembers()) {
                // New users added to projects are given a default "USER" role
                if( member.getRole() == null)
                    member.setRole(Role.USER);

                assertValidUser( member.getUsername(), project.getDomain().getId() );
            }
            
            //set to true to inherit values from the cloud policies
            project.setUseCloudExpirationPolicy(true);
            project.setUseCloudApprovalPolicy(true);

            // The context user is passed as creator; a DatabaseException is rewrapped with the
            // "creating.error" key and no event is fired.
            projectManager.createProject(project, context.getUser());
        } catch (DatabaseException e) {
            throw new ProjectException(e, MESSAGE, "exception.project.creating.error");
        }
        ProjectEvent e = new ProjectEvent(project, ProjectEvent.Action.PROJECT_CREATION, context);
        notifyListeners(e);
    }

    /**
     * Looks up the stored copy to check permissions against its domain and to copy its cloud id.
     * The store write happens only after the public-project name rule and both role checks pass;
     * afterwards PROJECT_UPDATE is fired.
     */
    public void updateProject(Project project) throws ProjectException  {
        // ensure that project to be updated exist in the project store
        Project existing = assertValidProject(project.getId(),false);

        // Prevent the name of the default project from being changed.
        if ( existing.isPublicProject() && !existing.getName().equals(project.getName()) ) {
            throw new ProjectException(MESSAGE, "exception.project.name.cannot.updated.protected", new Object[]{ProjectServices.PUBLIC_PROJECT_NAME});
		}
	
	// Check whether the user can update the project within the domain
	if(!getDomainRoleChecker().can(context.getUser(), Action.PROJECT_UPDATE, existing.getDomain())) {
		throw new ProjectException(MESSAGE, "exception.project.user.cannot.update", new Object[]{context.getUser().getUsername(), Role.convertToString( getProjectRoleChecker().whoCan(Action.PROJECT_UPDATE), context.getLocale())});
	}
		
	// Check whether the user can update the project
	if(!getProjectRoleChecker().can(context.getUser(), Action.PROJECT_UPDATE, existing)) {
            throw new ProjectException(MESSAGE, "exception.project.user.cannot.update", new Object[]{context.getUser().getUsername(), Role.convertToString( getProjectRoleChecker().whoCan(Action.PROJECT_UPDATE), context.getLocale())});
        }
        
        // Never update the cloud id
        project.setCloudId(existing.getCloudId());
        try {
            projectManager.updateProject(project);
        } catch (DatabaseException e ) {
            // Every DatabaseException from the update is reported with the duplicate-name message
            // key.
            throw new ProjectException(e, MESSAGE, "exception.project.name.cannot.updated.duplicate");
        }        
        ProjectEvent e = new ProjectEvent(project, ProjectEvent.Action.PROJECT_UPDATE, context);
        notifyListeners(e);
    }

    /**
     * Every incoming member is validated first, so an invalid member throws before any write.
     * Unset policy flags and the domain come from the stored project, and updateProject applies
     * the fields. Membership is then diffed, and each add, remove or role change is a separate
     * call with its own permission check and event.
     */
    public void updateProjectAndMembers(Project project) throws ProjectException {
        Project existingProject = assertValidProject(project.getId(), false);

        for(User incomingUser : project.getMembers()) {
            assertValidUser(incomingUser.getUsername(), existingProject.getDomain().getId());
        }

        // If the cloud approval policy settings are not explicitly set, then use the existing parameters
        if (!project.explicitSetUseCloudApprovalPolicy()) {
            project.setUseCloudApprovalPolicy(existingProject.isUseCloudApprovalPolicy());
        }
        
        //If the cloud expiration policy settings are not explicitly set, then use the existing parameters
        if (!project.explicitSetUseCloudExpirationPolicy()) {
            project.setUseCloudExpirationPolicy(existingProject.isUseCloudExpirationPolicy());
        }
        
        //Keep the project in its existing domain
        project.setDomain(existingProject.getDomain());
        // updateProject repeats the existence lookup and runs the domain and project permission
        // checks before any membership change.
        updateProject(project);

        List<User> incomingUsers = project.getMembers();
        // existingUsers comes from the shallow load taken before updateProject ran; both lists are
        // compared through User.equals.
        List<User> existingUsers = existingProject.getMembers();

        // Compare the existing list to the list of incoming users, then remove and add users as necessary
        for(User existingUser : existingProject.getMembers()) {
            // Example: existing {a, b} and incoming {b, c} removes a here, adds c below, and
            // compares b's roles.
            if(!incomingUsers.contains(existingUser)){
                removeUserFromProject(existingUser.getUsername(), existingProject.getId());
            }
        }

        for(User incomingUser : incomingUsers) {
            if( !existingUsers.contains(incomingUser) ) {
                addUserToProject(incomingUser.getId(), existingProject.getId(), incomingUser.getRole());
            } else {
                // contains just returned true, so indexOf finds a match and the index is
                // non-negative.
                int index = existingUsers.indexOf(incomingUser);
                User existingUser = existingUsers.get(index);

                // If there's a changed role for the given user, then update them
                if( incomingUser.getRole() != null && !incomingUser.getRole().equals( existingUser.getRole())) {
                    updateProjectUserRole(existingProject.getId(), incomingUser.getId(), incomingUser.getRole() );
                }
            }
        }
    }
    
    @Override
    public void deleteProject(String id) throws ProjectException {
        // Loads the full project so its images and deployments are present. Only a public project
        // in the default domain is protected; a public project in another domain goes on to the
        // domain deletion check.
        Project projectToDelete = assertValidProject(id, true);
        Domain defaultDomain;
        Project defaultProject;

        if (projectToDelete.isPublicProject() && ((projectToDelete.getDomain() != null) && (projectToDelete.getDomain().isDefaultDomain()))) {
            throw new ProjectException(MESSAGE, "exception.project.name.cannot.delete.protected", new Object[]{ProjectServices.PUBLIC_PROJECT_NAME});
        } else if (!getDomainRoleChecker().can(context.getUser(), Action.PROJECT_DELETION, projectToDelete.getDomain())) {
            throw new ProjectException(MESSAGE, "exception.project.user.cannot.delete", new Object[]{projectToDelete.getName(), context.getUser().getUsername()});
        }

        // Deletion is refused while the project still has images, deployments or cloud volumes;
        // see isProjectRemovable.
        if (!isProjectRemovable(projectToDelete)) {
            throw new ProjectException(MESSAGE, "exception.project.cannot.delete.with.resources", new Object[] { projectToDelete.getName() });
        }
        defaultDomain = domainStore.getDefaultDomain();
        defaultProject = projectManager.getDefaultProject(defaultDomain.getId());

        List<Deployment> deployments = projectToDelete.getDeployments();
        log.fine(new StringBuilder("Emptying project ").append(projectToDelete.getName()).append("'s deployments prior to removal.").toString());
        for (Deployment deployment : deployments) {
            projectManager.attachDeploymentToProject(deployment.getId(), defaultProject.getId());
        }

        List<Image> images = projectToDelete.getImages();
        log.fine(new StringBuilder("Emptying project ").append(projectToDelete.getName()).append("'s images prior to removal.").toString());
        for (Image image : images) {
            projectManager.attachImageToProject(image.getId(), defaultProject.getId());
        }
        
        Project deletedProject = new Project();
        deletedProject.setName(projectToDelete.getName());
        deletedProject.setId(deletedProject.getId());
        
        projectManager.deleteProject(id);
        
        // The event carries projectToDelete as loaded before deletion, because the stored record
        // is gone by now.
        ProjectEvent e = new ProjectEvent(projectToDelete,ProjectEvent.Action.PROJECT_DELETION, context);
        notifyListeners(e);
    }

    /**
     * Shallow load; an unknown id returns whatever the store returns, without the
     * assertValidProject checks.
     */
    @Override
    public Project getProjectByID(String id) {
    	return projectManager.getProjectByID(id, false);
    }

    @Override
    public Project getProjectByCloudId(String cloudId) {
    	return projectManager.getProjectByCloudId(cloudId);
    }
    
    /**
     * Same lookup as getProjectByID but with a full load.
     */
    @Override
    public Project getProjectDetailById(String id) {
    	return projectManager.getProjectByID(id, true);
    }

    /**
     * @param projectId
     * @param pagination
     * @return Deployment List
     */
    public List<Deployment> getDeploymentsInProject(String projectId, Pagination pagination) {
    	// The return value is discarded; the call only makes an unknown or null id throw instead
    	// of querying the store.
    	assertValidProject(projectId, false);
        List<Deployment> deployments = null; 

        deployments = projectManager.getDeploymentsInProject(projectId, pagination);
        return deployments;
    }
    
    public List<Image> getImagesInProject(String projectId, Pagination pagination) {
    	// Validated first for the same reason as in getDeploymentsInProject.
    	assertValidProject(projectId, false);

        return projectManager.getImagesInProject(projectId, pagination);
    }

    /**
     * @param name
     * @param domainId
     * @return Project
     */
    public Project getProjectByName(String name, String domainId) {
        return projectManager.getProjectByName(name, domainId);
    }

    /**
     * @return all projects, sorted
     */
    public List<Project> getProjects() {
        List<Project> projects = projectManager.getProjects();

        Collections.sort(projects);
        return projects;
    }

    /**
     * userRole may be null, "*" or a legal role name. username defaults to the context user, and a
     * blank domainId becomes the context user's domain, or "*" when both the context user and the
     * target pass the admin test. Example: alice asks with a blank domainId and gets her domain
     * d1, her own projects, and d1's default project added if it was missing.
     */
    public List<Project> getProjectsForUser(String username, String domainId, String userRole)throws ProjectException {
    	
    	if (userRole != null && !userRole.equals("*") && !Role.isRoleLegal(userRole)) {
    		throw new ProjectException(MESSAGE, "illegal.argument.role.cannot.find", new Object[]{userRole, context.getLocale()});
    	}
    	List<Project> projects = null;
    	
    	if (username == null) {
    		username = context.getUser().getUsername();
    	}
    	
    	//Use default domain name 
    	if ((domainId == null || domainId.trim().equals("")) && context.getUser().getDomain() != null){
    		domainId = context.getUser().getDomain().getId();
    		//only SCE admin can list user projects and domain ID is not * 
    		if ( context.getUser().isSCEAdmin() && isKnownSCEAdmin(username)){
    			domainId = "*"; 
    		}
    	}
    	
    	// The target must exist in the resolved domain; only a user passing isKnownSCEAdmin may
    	// fail this lookup and continue.
    	if((userStore.getUserByDomainId(domainId, username) == null)) {
            if (isKnownSCEAdmin(username)) {
                //allow domainId mismatch for sce_admin
            } else {
                throw new ProjectException(MESSAGE, "exception.project.user.cannot.retrieve", new Object[]{username });
            }
    	}
    	
    	//check admin user
    	if ( domainId.equals(context.getUser().getDomain().getId()) && context.getUser().getUsername().equals(username)
    			|| context.getUser().isSCEAdmin()) {
    		
    		projects = projectManager.getProjectsForUser(username, domainId, userRole); 
    		
    		// A null from the store becomes an empty list, and the default project is not added in
    		// that case.
    		if(projects == null) {
    			return new ArrayList<Project>();
    		}

    		// Add default projects and sort them
    		User user = userStore.getUser(username);
    		Domain userDomain = user.getDomain();

    		Project userPublicProject = projectManager.getDefaultProject(userDomain.getId());

            // Add the default project if it does not occur in the user's project list (Note: needed for non-admin users)
    		if ( !projects.contains(userPublicProject) && userDomain.getId().equals(domainId) ) {
    			projects.add(userPublicProject);
    		}

    		Collections.sort(projects);
    		
    		return projects; 
    	} else {
    		//regular user can't query another user projects  
    		throw new ProjectException(MESSAGE, "exception.project.user.cannot.retrieve", new Object[]{context.getUser().getUsername()});
    	}
    }

    /**
     * A user from another domain makes this return false instead of throwing; a null or unknown
     * name still throws. User validation runs before the permission check, so that false is
     * returned even when the context user lacks PROJECT_USER_REMOVAL.
     */
    public boolean removeUserFromProject(String username, String projectId) throws ProjectException {
        Project proj = assertValidProject(projectId, false);
        User user; 
        try  {
            user = assertValidUser(username, proj.getDomain().getId());
        } catch ( ProjectException e) {
            //User belongs to a different domain
            return false;
        }
        
        if(!getProjectRoleChecker().can(context.getUser(), Action.PROJECT_USER_REMOVAL, proj)) {
            
            throw new ProjectException(MESSAGE, "exception.project.user.cannot.update", new Object[]{context.getUser().getUsername(), Role.convertToString( getProjectRoleChecker().whoCan(Action.PROJECT_USER_REMOVAL), context.getLocale())});
        }
        boolean removedUser = projectManager.removeUserFromProject(username, projectId);
        // An event is fired only when the store reports an actual removal.
        if ( removedUser) {
            ProjectEvent e = new ProjectEvent(proj,ProjectEvent.Action.PROJECT_USER_REMOVAL, context);
            e.addEventParticipants(new Resource[] { user });
            notifyListeners(e);
        }
        return removedUser;
    }
   

    /**
     * Register event listener.
     * @param listener EventListener to add
     */
    public void addEventListener(EventListener<ProjectEvent> listener) {
        listeners.add(listener);
    }

    /**
     * Notify all registered listeners of an event.
     * @param event The event being generated
     */
    @Override
    public void notifyListeners(ProjectEvent event) {
        // Runs on the calling thread after the store write; an exception from one listener stops
        // the loop and propagates to the caller of the service method.
        for(EventListener<ProjectEvent> listener : listeners)
            listener.notify(event);
    }

    /**
     * Unregister event listener.
     * @param listener EventListener to remove
     */
    public void removeEventListener(EventListener<ProjectEvent> listener) {
        listeners.remove(listener);
    }

    /**
     * Human readable version of this implementation
     * @return String
     */
    @Override
    public String toString() {
        // The text includes the store's own string form.
        return MESSAGE.getString("tostring.projectservicesimp", new Object[]{projectManager});
    }

    /**
     * Permission is checked before membership, so a caller without PROJECT_USER_CHANGE_ROLE gets
     * ProjectException even for a non-member. The role is passed to the store unchanged, and no
     * event is fired.
     */
    public void updateProjectUserRole(String projectId, String username, Role role) throws ProjectException, ResourceDoesNotExistException {
        Project proj = assertValidProject(projectId, false);
        if(!getProjectRoleChecker().can(context.getUser(), Action.PROJECT_USER_CHANGE_ROLE, proj)) {
            throw new ProjectException(MESSAGE, "exception.project.user.cannot.update", new Object[]{context.getUser().getUsername(), Role.convertToString( getProjectRoleChecker().whoCan(Action.PROJECT_USER_CHANGE_ROLE), context.getLocale())});
        }

        if( proj.getMember(username) == null){
            throw new ResourceDoesNotExistException(username, locale);
        }

        projectManager.updateProjectUserRole(projectId, username, role);
    }

    public RoleChecker<Project> getProjectRoleChecker() {
        return projectRoleChecker;
    }

    public void setProjectRoleChecker(RoleChecker<Project> projectRoleChecker) {
        this.projectRoleChecker = projectRoleChecker;
    }

    public RoleChecker<Domain> getDomainRoleChecker() {
		return domainRoleChecker;
	}

	public void setDomainRoleChecker(RoleChecker<Domain> domainRoleChecker) {
		this.domainRoleChecker = domainRoleChecker;
	}

	/**
     * The useCloudApprovalPolicy attribute on a project determines whether or not a project should track approval policies of the cloud it 
     * advertises to or define its own approval policy.
     * 
     * @param projectId
     * @return boolean
     */
	public boolean isUseCloudApprovalPolicy(String projectId) {
		if (projectId == null || projectId.trim().isEmpty()) {
			return true;
		}
		Project project = projectManager.getProjectByID(projectId, false);
		return project.isUseCloudApprovalPolicy();
	}
	
	public void setProjectSynchronizeDelegate(CloudSynchronizationDelegate projectSynchronizeDelegate) {
		this.projectSynchronizeDelegate = projectSynchronizeDelegate;
	}

    @Override
    public void connectToCloud() {
        // The delegate must have been set with setProjectSynchronizeDelegate.
        this.projectSynchronizeDelegate.connect();
    }

    @Override
    public void disconnectFromCloud() {
        this.projectSynchronizeDelegate.disconnect();
    }

    @Override
    public void installPublicProjectByDomain(Domain domain) {
        log.fine(new StringBuilder("Creating ").append(ProjectServices.PUBLIC_PROJECT_NAME).append(" project...").toString());
        Project project = new Project();
        project.setDescription(ProjectServices.PUBLIC_PROJECT_DESCRIPTION );
        project.setName( ProjectServices.PUBLIC_PROJECT_NAME );
        project.setPublicProject(true);
        
        //default to true to inherit values from the cloud 
        project.setUseCloudExpirationPolicy(true);
        project.setUseCloudApprovalPolicy(true);
        project.setDomain(domain); 
        this.projectManager.createProject(project);
        log.fine(new StringBuilder("Created ").append(ProjectServices.PUBLIC_PROJECT_NAME).append(" project.").toString());
        
        ProjectEvent e = new ProjectEvent(project, ProjectEvent.Action.PUBLIC_PROJECT_CREATION, context);
        notifyListeners(e);
        this.expirationPolicyService.createDefaultExpirationPolicy(project.getId(), PROJECT); 
        new DSRequestLifecycleServiceProxy().getRequestLifecycleServicesFactory().
        	newRequestLifecycleServices(context).createLifecycleActions("PROJECT", project.getId());

        domain.addProject(project);
    }
    
    /**
     * Does nothing when the staging name is unset, empty or the same as the public name. It also
     * does nothing when the domain already has a staging project, so repeated calls create at most
     * one per domain.
     */
    @Override
    public void installStagingProject(Domain domain) {
    	//Skip when no distinct staging project name is configured
    	if (ProjectServices.STAGING_PROJECT_NAME == null || ProjectServices.STAGING_PROJECT_NAME.isEmpty() ||
    			ProjectServices.STAGING_PROJECT_NAME.equals(ProjectServices.PUBLIC_PROJECT_NAME)){
    		return;
    	}
    	
    	Project stagingProject = this.projectManager.getStagingProject(domain.getId());
    	if (stagingProject == null) {
    		log.fine(new StringBuilder("Creating staging project with name:").append(ProjectServices.STAGING_PROJECT_NAME).append("...").toString());
            stagingProject = new Project();
            stagingProject.setDescription(ProjectServices.STAGING_PROJECT_DESCRIPTION);
            stagingProject.setName(ProjectServices.STAGING_PROJECT_NAME);
            stagingProject.setStagingProject(true);
            
            //default to true to inherit values from the cloud 
            stagingProject.setUseCloudExpirationPolicy(true);
            stagingProject.setUseCloudApprovalPolicy(true);
            stagingProject.setDomain(domain); 
            
            // Admins are listed before the project is created. Every user returned by listAdmins
            // becomes an ADMIN member, with no domain filter applied here.
            Collection<User> admins = this.userStore.listAdmins();
                
            this.projectManager.createProject(stagingProject);
            
            // The new id is read back from the store by domain rather than from the stagingProject
            // object.
            String projectId = this.projectManager.getStagingProject(domain.getId()).getId();
            
            for (User admin : admins){
            	this.projectManager.addUserToProject(admin.getUsername(), projectId, Role.ADMIN);
            }
            
            log.fine(new StringBuilder("Created staging project with name: ").append(ProjectServices.STAGING_PROJECT_NAME).append("...").toString());
            
            ProjectEvent e = new ProjectEvent(stagingProject, ProjectEvent.Action.STAGING_PROJECT_CREATION, context);
            notifyListeners(e);
            // Unlike the id used for membership, the expiration policy and lifecycle actions use
            // the id on the in-memory object.
            this.expirationPolicyService.createDefaultExpirationPolicy(stagingProject.getId(), PROJECT); 
            new DSRequestLifecycleServiceProxy().getRequestLifecycleServicesFactory().
            	newRequestLifecycleServices(context).createLifecycleActions("PROJECT", stagingProject.getId());
    	}
    }

    @Override
    public boolean isProjectRemovableByID(String projectId) {
    	
        // Full load so the images and deployments checked below are populated; an unknown id
        // throws rather than returning false.
        Project projectToBeChecked = assertValidProject(projectId, true);
        return isProjectRemovable(projectToBeChecked);
        
    }
    
    /**
     * A null project is never removable; null image or deployment lists count as empty, and
     * volumes are checked only after both lists are empty.
     */
    private boolean isProjectRemovable(Project project) {
    	if (project == null) {
    		return false;
    	} else if ((project.getImages() != null) && (!project.getImages().isEmpty())) {
    		return false;
    	} else if ((project.getDeployments() != null) && (!project.getDeployments().isEmpty())) {
    		return false;
    	} else {
    		List<Volume> volumeList = getVolumesByProject(project);
    		if ((volumeList != null) && (!volumeList.isEmpty()))  {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Sets the project on the thread's CFSContext before calling cloud.getVolumes(), and the
     * project stays set on that thread afterwards. Always returns a new list, which is empty when
     * the project or cloud is null or the cloud returns null.
     */
    private List<Volume> getVolumesByProject(Project project) {
    	List<Volume> totalVols = new ArrayList<Volume>();
    	if (project != null && cloud != null) {
        	CFSContext.getThreadContext().setProject(project);
        	List<Volume> vols = cloud.getVolumes();
        	if (vols != null) {
            	totalVols.addAll(vols);
        	}  
        }
    	return totalVols;
    }
    
    /**
     * Clears cloudId and cloudInfo on every project that has a cloud id and stores each one;
     * projects whose cloud id is already null are skipped. An empty or null list only logs.
     */
    public void resetCloudId(){
    	
    	List<Project> projects = projectManager.getProjects();
    	
    	if (projects == null || projects.size() == 0) {
    		Log.getInstance().fine("There is no project in SCE Database. Exit the project disconnecting.");
    	} else{
    		for (Project project : projects){
    			if (project.getCloudId() == null){ continue; }
    			project.setCloudId(null);
    			project.setCloudInfo(null);
    			projectManager.updateProject(project);
    		}
    	}
    	
    }

}

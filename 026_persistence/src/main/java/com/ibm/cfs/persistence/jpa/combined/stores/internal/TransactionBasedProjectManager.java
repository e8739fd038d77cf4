/*
 * Keeps a local project store and, when enabled, a cloud access service in step by applying each
 * write locally first and then in the cloud, and undoing the local change if the cloud step fails.
 * Read-only calls go straight to the local project store. Every write first checks
 * isCloudStoreEnabled and, when it is false, touches only the local store. The user, image and
 * deployment stores are used only for lookups: cloud ids, image state and a deployment's current
 * project. Most revert helpers restore local state and then throw
 * ProjectStoreTransactionException, which ends the caller's operation.
 */
package com.ibm.cfs.persistence.jpa.combined.stores.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.internal.Log;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

/**
 * This class wraps the core project store and the cloud access service
 * so that they can handle the transactional semantics
 * of each of these 2 stores. The methods follow this format...
 * <ol>
 *   <li>Determine if cloud project support is enabled</li>
 *   <li>If not, perform operation against core store only</li>
 *   <li>If enabled, perform necessary operations against core store and cloud store</li>
 *   <li>If an operation succeeds in the core store and fails in the cloud store, revert the change in the core store</li>
 * </ol>
 */
public class TransactionBasedProjectManager implements ProjectStore {

	/**
	 * Message bundle that turns the keys passed to ProjectStoreTransactionException into text.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private final ProjectStore projectStore;
	private final Cloud cloud;
	/**
	 * Taken from cloud.getAccessService() in the constructor; it is null when cloud is null, which
	 * makes isCloudStoreEnabled return false.
	 */
	private final CloudAccessService cloudProjectStore;
	private final UserStore userStore;
	private final ImageStore imageStore;
	private final DeploymentStore deploymentStore;

	/**
	 * Constructor
	 * @param regularStore Core project store
	 * @param cloud Cloud whose access service is used as the cloud project store
	 * @param userStore User store to be used to get cloudId for admin user
	 */
	public TransactionBasedProjectManager(ProjectStore regularStore, Cloud cloud, UserStore userStore, ImageStore imageStore, DeploymentStore deploymentStore) {
		this.projectStore = regularStore;
		this.cloud = cloud;
		if(cloud != null) {
			this.cloudProjectStore = cloud.getAccessService();
		} else {
			this.cloudProjectStore = null;
		}
		this.userStore = userStore;
		this.imageStore = imageStore;
		this.deploymentStore = deploymentStore;
	}

	@Override
	public void connect() {
		projectStore.connect();
		userStore.connect();
	}

	@Override
	public void disconnect() {
		projectStore.disconnect();
		userStore.disconnect();
	}

	@Override
	public List<Project> getProjects() {
		return projectStore.getProjects();
	}

	@Override
	public Project getProjectByID(String id) {
		return projectStore.getProjectByID(id);
	}

	@Override
	public Project getProjectByID(String id, boolean fullLoad) {
		return projectStore.getProjectByID(id, fullLoad);
	}

  @Override
  public boolean exists(String id) {
    return projectStore.exists(id);
  }
  
	@Override
  public Project getProjectByName(String name, String domainId) {
		return projectStore.getProjectByName(name, domainId);
	}

	@Override
	public Project getProjectByCloudId(String cloudId) {
		return projectStore.getProjectByCloudId(cloudId);
	}

	@Override
  public List<Project> getProjectsForUser(String username, String domainId, String userRole) {
		return projectStore.getProjectsForUser(username, domainId, userRole);
	}

	@Override
	public void createProject(Project project) {
		// With cloud support on, the local create runs first. If the cloud create throws,
		// revertCreateProject deletes that local row and throws, so the setCloudId and update
		// below run only on success.
		if(! isCloudStoreEnabled()) {
			projectStore.createProject(project);
			return;
		}
		String projectCloudId = null;
		projectStore.createProject(project);
		try {
			projectCloudId = cloudProjectStore.createProject(project);
		} catch (CloudException e) {
			revertCreateProject(project, e);
		}
		// A second local write stores the id the cloud assigned to the project.
		project.setCloudId(projectCloudId);
		projectStore.updateProject(project);
	}

	@Override
	public void createProject(Project project, User projectOwner) {
		if(! isCloudStoreEnabled()) {
			projectStore.createProject(project, projectOwner);
			return;
		}
		String projectCloudId = null;
		projectStore.createProject(project, projectOwner);
		// Re-reads the stored project so that the cloud create and the member loop see the members
		// as the local store recorded them.
		Project managedProject = projectStore.getProjectByID(project.getId());
		try {
			projectCloudId = cloudProjectStore.createProject(managedProject);
		} catch (CloudException e) {
			revertCreateProject(project, e);
		}
		boolean roleCreated = false;
		if (projectCloudId != null) {
			// Each member is added to the cloud project with their role. A CloudException or a
			// false result both delete the local project and throw, which ends the loop.
			for (User user : managedProject.getMembers()) {
				try {
					roleCreated = cloudProjectStore.addUserToProject(user.getCloudId(), projectCloudId, user.getRole());
				} catch (CloudException e) {
					revertCreateProject(project, e);
				}
				//if the role was not created, attempt revert
				if (!roleCreated) {
					revertCreateProject(project, null);
				}
			}
		}
		project.setCloudId(projectCloudId);
		projectStore.updateProject(project);
	}

	/**
	 * Shared undo for both create variants: deletes the local project by id, then always throws.
	 * The cause is null when the cloud reported failure by returning false instead of throwing.
	 */
	private void revertCreateProject(Project projectToRevert, Exception cause) {
		projectStore.deleteProject(projectToRevert.getId());
		throw new ProjectStoreTransactionException(cause, MESSAGES, "error.completing.project.create.cloud.transaction", projectToRevert.getName());
	}

	@Override
	public boolean updateProject(Project project) {
		if(! isCloudStoreEnabled()) {
			return projectStore.updateProject(project);
		}
		// The project as stored before the update is read first so that revertUpdateProject can
		// write it back.
		Project localProject = projectStore.getProjectByID(project.getId());
		boolean updated = projectStore.updateProject(project);
		try {
			cloudProjectStore.updateProject(project);   // Assumes the passed-in project has the cloudId
		} catch (CloudException e) {
			revertUpdateProject(localProject, e);
		}
		// Returns the local result; the cloud update affects the outcome only when it throws.
		return updated;
	}

	private void revertUpdateProject(Project projectToRevert, Exception cause) {
		projectStore.updateProject(projectToRevert);
		throw new ProjectStoreTransactionException(cause, MESSAGES, "error.completing.project.update.cloud.transaction", projectToRevert.getName());
	}

	@Override
	public void deleteProject(String id) {
		if(! isCloudStoreEnabled()) {
			projectStore.deleteProject(id);
			return;
		}

		// The order is reversed from create: the cloud project is deleted first, then the local
		// one, so a failed local delete can be undone by recreating the cloud project from this
		// saved local record.
		Project originalLocalProject = projectStore.getProjectByID(id);

		if(originalLocalProject.getCloudId() != null) {
			// When the cloud lookup returns null, the cloud delete is skipped but the local delete
			// below still runs; a local project with no cloud id skips the cloud step entirely.
			Project originalCloudProject = cloudProjectStore.getProject(originalLocalProject.getCloudId());

			try {
				if(originalCloudProject != null) {
					cloudProjectStore.deleteProject(originalCloudProject.getCloudId());
				}
			} catch (CloudException e) {
				throw new ProjectStoreTransactionException(e, MESSAGES, "error.completing.project.delete.cloud.transaction", originalCloudProject.getName());
			}
		}
		// A DatabaseException from the local delete goes to revertDeleteProject, which recreates
		// the cloud project and throws.
		try {
			// delete the project
			projectStore.deleteProject(id);
		} catch (DatabaseException e) {
			// revert cloud project delete
			revertDeleteProject(originalLocalProject, e);
		}
	}

	/**
	 * Recreates the cloud project from the saved local record and stores the returned cloud id on
	 * the local row. Every exit throws, and each carries the original database failure as its
	 * cause, not the later error.
	 */
	private void revertDeleteProject(Project projectToRestore, Exception cause) {
		String revertedCloudId = null;
		try {
			revertedCloudId = cloudProjectStore.createProject(projectToRestore);
		} catch (CloudException e) {
			throw new ProjectStoreTransactionException(cause, MESSAGES, "error.completing.project.delete.cloud.transaction", projectToRestore.getName());
		}
		// The local row is still there because its delete failed, so it is reloaded and given the
		// id returned by the recreate.
		Project localProject = projectStore.getProjectByID(projectToRestore.getId());
		localProject.setCloudId(revertedCloudId);
		try {
			projectStore.updateProject(localProject);
		} catch (DatabaseException e) {
			throw new ProjectStoreTransactionException(cause, MESSAGES, "error.reverting.project.delete.db.transaction", projectToRestore.getName());
		}
		// Need to trigger the original exception
		throw new ProjectStoreTransactionException(cause, MESSAGES, "error.completing.project.delete.db.transaction", projectToRestore.getName());
	}

	@Override
	public boolean addUserToProject(String username, String projectId, Role role) {
		if(! isCloudStoreEnabled()) {
			return projectStore.addUserToProject(username, projectId, role);
		}

		User user = userStore.getUser(username);
		Project project = projectStore.getProjectByID(projectId);

		// Admin will not have cloudId in the tenant DB
		if(user.getCloudId() == null) {
			// getCloudIdForAdmin fills in the id by matching the username against the cloud's user
			// list; if nothing matches, the cloud id stays null.
			user = getCloudIdForAdmin(user);
		}

		// The local membership is written before the admin check, so admins are recorded locally
		// but never added in the cloud.
		projectStore.addUserToProject(username, projectId, role);

		if(user.isAdmin()) {
			return true;
		}

		try {
			return cloudProjectStore.addUserToProject(user.getCloudId(), project.getCloudId(), role);
		} catch (CloudException e) {
			// revertAddUserToProject removes the local membership and throws, so the false return
			// below is reached only if that revert returns normally.
			revertAddUserToProject(user, project, role, e);
		}

		return false;
	}

	private void revertAddUserToProject(User user, Project project, Role role, Exception cause) {
		projectStore.removeUserFromProject(user.getUsername(), project.getId());
		throw new ProjectStoreTransactionException(cause, MESSAGES, "error.completing.add.user.to.project.cloud.transaction", user.getName(), role.name(), project.getName());
	}

	@Override
	public boolean removeUserFromProject(String username, String projectId) {
		if(! isCloudStoreEnabled()) {
			return projectStore.removeUserFromProject(username, projectId);
		}

		User user = userStore.getUser(username);
		Project project = projectStore.getProjectByID(projectId);

		// Admin will not have cloudId in the tenant DB
		if(user.getCloudId() == null) {
			user = getCloudIdForAdmin(user);
		}

		// originalRole comes from the user record and is used to re-add the member locally if the
		// cloud removal fails.
		Role originalRole = user.getRole();
		projectStore.removeUserFromProject(username, projectId);

		if(user.isAdmin()) {
			return true;
		}

		try {
			// Any exception from the cloud removal, not only CloudException, re-adds the local
			// membership with originalRole, and the revert throws.
			return cloudProjectStore.removeUserFromProject(user.getCloudId(), project.getCloudId());
		} catch (Exception e) {
			revertRemoveUserFromProject(user, project, originalRole, e);
			return true;
		}
	}

	private void revertRemoveUserFromProject(User user, Project project, Role role, Exception cause) {
		projectStore.addUserToProject(user.getUsername(), project.getId(), role);
		throw new ProjectStoreTransactionException(cause, MESSAGES, "error.completing.remove.user.from.project.cloud.transaction", user.getName(), project.getName());
	}

	@Override
  public void attachDeploymentToProject(String deploymentId, String projectId) {
		if(! isCloudStoreEnabled()) {
			projectStore.attachDeploymentToProject(deploymentId, projectId);
			return;
		}

		// A deployment with no current project, or already in projectId, is attached locally
		// without asking the cloud.
		Deployment localDeployment = deploymentStore.getDeploymentByID(deploymentId);
		if(localDeployment.getProject() == null) {
			projectStore.attachDeploymentToProject(deploymentId, projectId);
			return;
		}

		if(localDeployment.getProject().getId().equals(projectId)) {
			projectStore.attachDeploymentToProject(deploymentId, projectId);
			return;
		}

		// Capabilities are read from the cloud's copy of the deployment, looked up by its cloud
		// id.
		Deployment cloudDeployment = cloud.getDeployment(localDeployment.getCloudId());

		boolean cloudSupportsMovingDeployments = cloudDeployment.getCloudInfo().getCloudCapabilities().supportsMoveDeploymentsBetweenProjects();
    boolean localSupportsMovingDeployments = cloudDeployment.getCloudInfo().getCloudCapabilities().supportsMoveDeploymentsBetweenProjectsLocal();
		// The move is refused only when neither cloud-side nor local moves are supported.
		// Otherwise only the local store is changed; no cloud call is made.
		if ( !cloudSupportsMovingDeployments && !localSupportsMovingDeployments){
			throw new ProjectStoreTransactionException(null, MESSAGES, "exception.project.movement.not.supported.for.deployment");
		}

		projectStore.attachDeploymentToProject(deploymentId, projectId);
	}

	@Override
	public List<Deployment> getDeploymentsInProject(String id, Pagination pagination) {
		return projectStore.getDeploymentsInProject(id, pagination);
	}

	@Override
  public boolean attachImageToProject(String imageId, String projectId) {
		if(! isCloudStoreEnabled()) {
			return projectStore.attachImageToProject(imageId, projectId);
		}

		Image image = imageStore.getImageByID(imageId);
		Project desiredProject = projectStore.getProjectByID(projectId, false);


		// Images that are importing, capturing or failed are reassigned locally only, before any
		// cloud lookup.
		if(image.getState() == Image.State.IMPORTING || image.getState() == Image.State.FAILED || image.getState() == Image.State.CAPTURING) {
			return projectStore.attachImageToProject(imageId, projectId);
		}

		Image cloudImage = cloud.getImage(image.getCloudId());

		boolean movingImagesSupported = cloudImage.getCloudInfo().getCloudCapabilities().supportsMoveImagesBetweenProjects();

		// A cloud-side move happens only for a master image on a cloud that supports moving
		// images; any other image changes project locally only.
		if ( !movingImagesSupported || !image.isMaster()){
			return projectStore.attachImageToProject(imageId, projectId);
		}

		// The current project is kept so the revert can attach the image back to it.
		Project currentProject = image.getProject();
		boolean localSuccess = projectStore.attachImageToProject(imageId, projectId);

		// When the local attach reports false, the cloud is left untouched and false is returned.
		if (!localSuccess){
		  return false;
		}

		try {
			cloud.addImageToProject(image.getCloudId(), desiredProject.getCloudId());
		} catch (CloudException e) {
			revertAttachImageToProject(image, currentProject, e);
		}
		return true;
	}


	/**
	 * Moves the image back to its previous local project and throws with the cloud failure as
	 * cause.
	 */
	private void revertAttachImageToProject(Image image, Project project, Exception cause) {
		projectStore.attachImageToProject(image.getId(), project.getId());
		throw new ProjectStoreTransactionException(cause, MESSAGES, "error.completing.attach.image.to.project.cloud.transaction", image.getName(), project.getName());
	}

	@Override
	public List<Image> getImagesInProject(String id, Pagination pagination) {
		return projectStore.getImagesInProject(id, pagination);
	}

	@Override
  public String getUserProjectRole( String username , String projectId ){
	  return projectStore.getUserProjectRole(username, projectId);
  }

	@Override
  public boolean updateProjectUserRole( String projectId , String username , Role role ){
	  if(! isCloudStoreEnabled()) {
			return projectStore.updateProjectUserRole(projectId, username, role);
		}

		User user = userStore.getUser(username);
		Project project = projectStore.getProjectByID(projectId);

		// Admin will not have cloudId in the tenant DB
		if(user.getCloudId() == null) {
			user = getCloudIdForAdmin(user);
		}

		// originalRole comes from the user record, not from the project membership, and it is what
		// every revert path writes back.
		Role originalRole = user.getRole();
		projectStore.updateProjectUserRole(projectId, username, role);

		if(user.isAdmin()) {
			return true;
		}

		// The cloud project is fetched by its cloud id. The id it returns is used for the removal,
		// while the project's own cloud id is used for the add and for reverts.
		Project cloudProject = cloudProjectStore.getProject( project.getCloudId() );

		boolean success = false;
		try {
  		//need to remove, then add due to lack of update function for user in project.
  		success = cloudProjectStore.removeUserFromProject(user.getCloudId(), cloudProject.getCloudId());
  		// On a false removal, only the local role is restored (restoreCloudOriginal is false,
  		// cause is null), so the revert returns normally and false is returned.
  		if ( !success ){
  		  revertUpdateProjectUserRole( user, project, originalRole, success, null);
  		  return false;
  		}
		}catch ( CloudException e ){
		  // On a thrown removal, the revert restores the local role and throws with the
		  // CloudException. If the local restore itself raises a DatabaseException, that error is
		  // wrapped instead.
		  try {
	      revertUpdateProjectUserRole( user, project, originalRole, success, e );
      } catch ( DatabaseException de ) {
        //Restoring the user's previous role in the local store failed as well.
        Log.getInstance().fine("Restoring local user role in project failed");
        throw new ProjectStoreTransactionException( de , MESSAGES ,
            "error.completing.update.project.user.role.cloud.transaction" , user.getName() , project.getName() );
	    }
		}
		// Reset so that only the add's result decides the outcome.
		success = false;
		try {
		  //We need to add the user back with the desired role.
      success = cloudProjectStore.addUserToProject(user.getCloudId(), project.getCloudId(), role);
      // On a false add, the revert restores the local role and re-adds the user in the cloud with
      // originalRole, then false is returned.
      if ( !success ){
        //Adding with the new role failed. Restore the original role locally and in the cloud
        revertUpdateProjectUserRole ( user, project, originalRole, true, null );
        return false;
      }
		}catch ( CloudException e ){
		  // Here the revert also calls the cloud. A second CloudException, or a DatabaseException
		  // from the local restore, is wrapped with that later error as cause; otherwise the
		  // revert throws with the original CloudException.
		  try {
  		  revertUpdateProjectUserRole( user, project, originalRole, true, e );
  		}catch ( CloudException ce ) {
  		  Log.getInstance().fine("Restoring cloud user role in project failed");
        throw new ProjectStoreTransactionException( ce , MESSAGES ,
            "error.completing.update.project.user.role.cloud.transaction" , user.getName() , project.getName() );
  		}catch ( DatabaseException de ) {
  		  //Both local resync atttempts failed.  Fail the operation
        Log.getInstance().fine("Restoring local user role in project failed");
        throw new ProjectStoreTransactionException( de , MESSAGES ,
    		      "error.completing.update.project.user.role.cloud.transaction" , user.getName() , project.getName() );
  		}
		}
		return true;
  }

	/**
	 * Writes the role back to the local membership and, when restoreCloudOriginal is set, re-adds
	 * the user in the cloud with that role. It throws only when a cause is given; with a null
	 * cause it returns normally.
	 */
	private void revertUpdateProjectUserRole( User user , Project project , Role role , boolean restoreCloudOriginal , Exception cause )
      throws CloudException {
	  projectStore.updateProjectUserRole(project.getId(), user.getUsername(), role);
	  if ( restoreCloudOriginal ){
	    cloudProjectStore.addUserToProject(user.getCloudId(), project.getCloudId(), role);
	  }
	  if ( cause != null ){
		  throw new ProjectStoreTransactionException( cause , MESSAGES ,
		      "error.completing.update.project.user.role.cloud.transaction" , user.getName() , project.getName() );
	  }
  }

	@Override
	public Project getStagingProject(String domainId) {
		return projectStore.getStagingProject(domainId);
	}

	@Override
	public Project getPublicProject(String domainId) {
		return projectStore.getPublicProject(domainId);
	}

  @Override
  public Project getDefaultProject(String domainId) {
		return projectStore.getDefaultProject(domainId);
  }

	private boolean isCloudStoreEnabled() {
		// Cloud handling needs a cloud, its access service, and that service reporting itself
		// enabled; if any one is missing, writes go to the local store only.
		if(cloud != null && cloudProjectStore != null && cloudProjectStore.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * Copies the cloud id of the first cloud user with the same username onto the given user and
	 * returns that same object; with no match it returns the user unchanged.
	 */
	private User getCloudIdForAdmin(User user) {
		List<User> users = cloudProjectStore.getUsers();
		for(User cloudUser : users) {
			if(cloudUser.getUsername().equals(user.getUsername())) {
				user.setCloudId(cloudUser.getCloudId());
				break;
			}
		}
		return user;
	}


	@Override
	public Project getProjectByName(String name, boolean fullLoad) {
		return projectStore.getProjectByName(name, fullLoad);
	}

	@Override
	public List<Project> getProjects(Domain domain) {
		return projectStore.getProjects(domain);
	}
}

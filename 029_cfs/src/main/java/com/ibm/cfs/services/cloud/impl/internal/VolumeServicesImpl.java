package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.VolumeServices;
import com.ibm.cfs.app.services.exceptions.ApprovalRequiredException;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.delegates.VolumeRefreshDelegateFactory;
import com.ibm.cfs.services.cloud.delegates.factories.impl.internal.VolumeRefreshDelegateFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * The class VolumeServicesImpl implements the Application Layer Interface
 * {@link VolumeServices} 
 * 
 * Manages volumes in the Application Layer. Manages cloud volume resources
 * and security checks
 *
 */
public class VolumeServicesImpl extends AbstractServices implements VolumeServices, EventSource<VolumeEvent> {
	
	/**
	 * instance of internal class {@link Cloud}
	 */
	private Cloud cloud;

	/**
	 * instance of data access class {@link UserStore}
	 */
	private UserStore userManager;
	
	/**
	 * instance of application layer interface class {@link RequestLifecycleServices}
	 */
	private RequestLifecycleServices  requestServices;

	private RoleChecker<Project> roleChecker;

	private List<EventListener<VolumeEvent>> listeners;
	private VolumeRefreshDelegateFactory volumeRefreshDelegateFactory;
	
	/**
	 * Gets localized messages from class {@link Messages}
	 */
    protected static final LocalizedMessages MESSAGES = Messages.getInstance(); 
	
    /**
     * Constructor of class VolumeServicesImpl
     * @param context
     * @param cloudManager
     * @param cloud
     * @param projectManager
     * @param userManager
     * @param roleChecker
     */
	public VolumeServicesImpl(CFSContext context,
			CloudManager cloudManager,
			Cloud cloud,
			ProjectStore projectManager,
			UserStore userManager,
			RoleChecker<Project> roleChecker) {
		// Only the project store and context go to the base class; the request lifecycle service
		// is not a constructor argument and comes later through setRequestLifecycleServices.
		super(projectManager, context);
		this.userManager = userManager;
		this.roleChecker = roleChecker;
		this.cloud = cloud;
		
		// Listeners are kept in registration order, and the same listener can be added twice.
		this.listeners = new ArrayList<EventListener<VolumeEvent>>();
	}

	/**
	 * sets an instance of {@link RequestLifecycleServices}
	 * @param requestLifecycleServices
	 */
	public void setRequestLifecycleServices(RequestLifecycleServices requestLifecycleServices) {
		// Must be called before createVolume or deleteVolume, since both ask this service whether
		// approval is required.
		this.requestServices = requestLifecycleServices;
	}

	/**
	 * gets a volume object from the internal cloud based on a volume id
	 * @param id
	 * @return a Volume object
	 * @throws (@link VolumeException)
	 */
	@Override
	public Volume getVolumeById(String id) throws VolumeException {
		if(id == null){
			//volume id cannot be null
			throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.volume.id.null"));
		}
		// The cloud returns a volume whose project and owner are cloud-side references; both are
		// swapped for stored objects before the permission check reads them.
		Volume vol = cloud.getVolumeById(id);
		
		vol = addProjectToVolume(vol);
		vol = addUserToVolume(vol);
		
		SystemAction systemAction = VolumeEvent.Action.VOLUME_BROWSE;
		// Browsing is allowed either by the project role or by being an admin or the volume's
		// owner. The owner test uses equals against the stored user, which is why addUserToVolume
		// runs first.
		if(!getRoleChecker().can(context.getUser(), systemAction, vol.getProject()) && !isAdminOrCreator(context.getUser(),vol.getOwner())) {
			throw new VolumeException(MESSAGES, "exception.volume.cannot.show", new Object[] {context.getUser().getUsername(), getRoleChecker().whoCan(systemAction)});
		}
		
		return vol;
	}

	/**
	 * gets a list of volume objects that belong to the project that a host is in.
	 * @return a List<Volume>
	 * @throws (@link VolumeException)
	 */
	@Override
	public List<Volume> getVolumes() throws VolumeException{
		List<Volume> vols = new ArrayList<Volume>();
		User currentUser = context.getUser();

		//if it is admin user list all the volumes
		if(isAdmin(currentUser)){
			// Admins see volumes from every stored project.
			List<Project> projects = this.projectManager.getProjects();
			vols = getVolumes(projects);
		}else{
			//add user projects and the public project
			List<Project> projects = new ArrayList<Project>();
			projects.addAll(currentUser.getProjects());
			// Non-admins see their own projects plus their domain's public project; a volume in
			// both appears once per listing.
			Project publicProject = this.projectManager.getPublicProject(currentUser.getDomain().getId());
			projects.add(publicProject);
			vols = getVolumes(projects);
		}

		//now add the Project object and User Object to the volume
		List<Volume> newVols = new ArrayList<Volume>();
		for (Volume vol : vols) {
			vol = addProjectToVolume(vol);
			vol = addUserToVolume(vol);
			newVols.add(vol);
		}

		return newVols;
	}

	/**
	 * lists the volumes belonging to a project that is in the internal cloud
	 * @param projects
	 * @return a List<Volume>
	 */
	@Override
	public List<Volume> getVolumes(List<Project> projects) {
		List<Volume> totalVols = new ArrayList<Volume>();

		if(projects != null){
			for (Project project : projects) {
				// cloud.getVolumes takes no project, so the project is set on the thread context
				// before each call. That context keeps the last project after the loop.
				CFSContext.getThreadContext().setProject(project);
				List<Volume> vols = this.cloud.getVolumes();
				// A project with no volumes may give null, which is skipped. A null list of
				// projects gives an empty list.
				if(vols != null){
					totalVols.addAll(vols);
				}
			}
			return totalVols;
		}

		return totalVols;
	}

	/**
	 * updates a volume
	 * @param volume
	 * @throws (@link VolumeException)
	 */
	@Override
	public void updateVolume(Volume volume) throws VolumeException {
		if(volume == null){
			throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.volume.null"));
		}
		String id = volume.getId();
		if(id == null){
			throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.volume.id.null"));
		}
		//get the volume from cloud and compare the project objects
		Volume volfromCloud = getVolumeById(id);
		Project project = volfromCloud.getProject();
		if(project == null || project.getId() == null  || project.getId().length() == 0 ){
			throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.volume.project.null"));
		}

		
		SystemAction systemAction = VolumeEvent.Action.VOLUME_UPDATE;
		if(!getRoleChecker().can(context.getUser(), systemAction, project)) {
			throw new VolumeException(MESSAGES, "exception.volume.cannot.update", new Object[] {context.getUser().getUsername(), getRoleChecker().whoCan(systemAction)});			
		}

		// Same thread-context scoping as in getVolumes(List).
		CFSContext.getThreadContext().setProject(project);
		cloud.updateVolume(volume);
	}

	/**
	 * creates a volume
	 * @param volume
	 * @return a String
	 * @throws (@link VolumeException)
	 */
	@Override
	public String createVolume(Volume volume) throws VolumeException{
		if(volume == null){
			throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.volume.null"));
		}
		Project project = volume.getProject();


		if(project == null || project.getId() == null  || project.getId().length() == 0 ){
			throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.volume.project.null"));
		}

		//get the project from db to get the cloud id and set the project
		if(project != null){
			// The caller's project is replaced by the stored one with the same id; the role check
			// and the cloud call use the stored copy.
			Project currentProject = projectManager.getProjectByID(project.getId(),false);
			CFSContext.getThreadContext().setProject(currentProject);
			volume.setProject(currentProject);
		}

		//the requested size must be a non-zero multiple of 1024
		if(volume.getSize() % 1024 == 0 && volume.getSize() != 0){
		
			SystemAction systemAction = VolumeEvent.Action.VOLUME_CREATION;
			if(!getRoleChecker().can(context.getUser(), systemAction, volume.getProject())) {
				throw new VolumeException(MESSAGES, "exception.volume.cannot.create", new Object[] {context.getUser().getUsername(), getRoleChecker().whoCan(systemAction)});			
			}
	
			String cloudId = volume.getCloudId();
			if (cloudId == null) {
				// A missing cloud id is a checked VolumeException here, not
				// IllegalArgumentException like the other missing arguments.
				throw new VolumeException(Messages.getInstance(), "illegal.argument.cloudid.null");
			}
	
			String projectId = "";
			if(project != null){
				projectId = project.getId();
			}
			// The volume carries a uid; the approval policy and request are keyed by the cloud id
			// taken from it.
			String realCloudId = UIDUtil.getCloudIdFromUid(cloudId);
			if (checkApprovalRequired(realCloudId, projectId, systemAction)) {
				RequestParameters parameters = new RequestParameters();
				String subjectType = volume.getResourceType();
				parameters.addParameter("type", subjectType);
				parameters.addParameter("projectId", projectId);
	
				if (volume.getName() != null) {
					// The name goes in twice, once under a key built from the resource type and
					// once as volumeName.
					parameters.addParameter(subjectType + "Name", volume.getName());
					parameters.addParameter("volumeName", volume.getName());
				}
				if (volume.getCloudId() != null) {
					parameters.addParameter("cloudId", volume.getCloudId());
				}
				if (volume.getDescription() != null) {
					parameters.addParameter("description", volume.getDescription());
				}
				if (volume.getVolumeType() != null) {
					parameters.addParameter("volueType",volume.getVolumeType());
				}
				// Size is sent as a decimal string, for example "2048".
				parameters.addParameter("volumeSize",new Integer(volume.getSize()).toString());
				
				String requestId = null;
	
				try {
					requestId = requestServices.request(realCloudId, projectId, systemAction, parameters);
				} catch (RequestLifecycleException e) {
					throw new VolumeException(e, MESSAGES, "exception.volume.error.creating.approval.request", new Object[] {volume.getName()});
				}
				// When approval is needed, no volume is created; the caller gets the request id
				// through this exception.
				throw new ApprovalRequiredException(locale, requestId);
			}
			return cloud.createVolume(volume);

		}
		else{
			throw new VolumeException(MESSAGES, "error.volume.size.request", volume.getSize());
		}
	}

	/**
	 * deletes a volume
	 * @param id
	 * @throws (@link VolumeException)
	 */
	@Override
	public void deleteVolume(String id) throws VolumeException {
		try {
			if(id == null){
				throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.volume.id.null"));
			}
			// Also applies the browse permission check, so a user who cannot see the volume cannot
			// delete it.
			Volume volume = getVolumeById(id);
			Volume.VolumeStatus volume_status=volume.getVolumeStatus();
			
			// a volume in use cannot be deleted
			if(volume_status.equals(Volume.VolumeStatus.IN_USE)){
				
				// An in-use volume is refused before the permission and approval checks, so no
				// approval request is filed for it.
				throw new VolumeException(MESSAGES, "error.deleting.inused.volume", id);
			}
				
			Project project = volume.getProject();
			
            if(project == null || project.getId() == null  || project.getId().length() == 0 ){
				throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.volume.project.null"));
			}

			if(project != null){
				CFSContext.getThreadContext().setProject(project);
			}
	
			SystemAction systemAction = VolumeEvent.Action.VOLUME_DELETION;
			if(!getRoleChecker().can(context.getUser(), systemAction, project)) {
				throw new VolumeException(MESSAGES, "exception.volume.cannot.delete", new Object[] {context.getUser().getUsername(), getRoleChecker().whoCan(systemAction)});			
			}
	
			String cloudId = volume.getCloudId();

			String projectId = "";
			if(project != null){
				projectId = project.getId();
			}

			String realCloudId = UIDUtil.getCloudIdFromUid(cloudId);
	
			if (checkApprovalRequired(realCloudId, projectId, systemAction)) {
				
				RequestParameters parameters = new RequestParameters();
				parameters.addParameter("volumeId", id);
				// Only the volume id is passed; the approver's side needs nothing else to delete
				// it.
				String requestId = requestServices.request(realCloudId, projectId, systemAction, parameters);
				throw new ApprovalRequiredException(locale, requestId);
			}
	
			 cloud.deleteVolume(id);
		}
		catch (CloudException e) {
			// Any cloud failure in this method is reported as deleting a volume that does not
			// exist, with the cloud's message attached.
			throw new VolumeException(e, MESSAGES, "error.deleting.nonexisted.volume", id, e.getMessage());
		}
		catch (RequestLifecycleException e1) {
			throw new VolumeException(e1, MESSAGES, "exception.volume.error.creating.approval.request", new Object[] {id});
		}
	}

	/**
	 * checks whether the given action on a volume requires approval
	 * @param cloudId
	 * @param projectId
	 * @param systemAction
	 * @return a boolean
	 * @throws (@link VolumeException)
	 */
	private boolean checkApprovalRequired(String cloudId, String projectId,
			SystemAction systemAction) throws VolumeException {
		boolean requireApproval = false;
	
			try {
				requireApproval = requestServices.requiresApproval(cloudId, projectId, systemAction);
			} catch ( RequestLifecycleException e) {
				// A policy lookup failure stops the operation rather than being treated as "no
				// approval needed".
				throw new VolumeException(e, MESSAGES, "exception.volume.error.checking.approval.policy", new Object[] {cloudId, projectId});
	
			}
		return requireApproval;
	}

	/**
	 * adds an instance of {@link Project} to {@link Volume}
	 * @param vol
	 * @return a Volume
	 */
	private Volume addProjectToVolume(Volume vol){
		if(vol != null && vol.getProject() != null){
			// Null volumes and volumes without a project pass through unchanged.
			Project prj = this.projectManager.getProjectByCloudId(vol.getProject().getCloudId());
			vol.setProject(prj);
		}
		return vol;
	}

	/**
	 * adds an instance of {@link User} to {@link Volume}
	 * @param vol
	 * @return a Volume
	 */
	private Volume addUserToVolume(Volume vol){
		if(vol != null && vol.getOwner() != null){
			// Null volumes and volumes without an owner pass through unchanged.
			User usr = this.userManager.getUserByCloudId(vol.getOwner().getCloudId());
			vol.setOwner(usr);
		}
		return vol;
	}

	/**
	 * adds an instance of {@link Project} to {@link VolumeSnapshot}
	 * @param vos
	 * @return a VolumeSnapshot
	 */
	private VolumeSnapshot addProjectToSnapshot(VolumeSnapshot vos){
		if(vos != null && vos.getProject() != null){
			Project prj = this.projectManager.getProjectByCloudId(vos.getProject().getCloudId());
			vos.setProject(prj);
		}
		return vos;
	}

    /**
     * Adds the User object to the VolumeSnapshot
     * @param vos
     * @return a VolumeSnapshot
     */
	private VolumeSnapshot addUserToSnapshot(VolumeSnapshot vos){
		if(vos != null && vos.getOwner() != null){
			User usr = this.userManager.getUserByCloudId(vos.getOwner().getCloudId());
			vos.setOwner(usr);
		}
		return vos;
	}

	private RoleChecker<Project> getRoleChecker() {
		return roleChecker;
	}

	private boolean isAdminOrCreator(User currentUser,User volumeOwner) {
		// Admins pass regardless of owner; with a null owner only admins pass.
		if (isAdmin(currentUser))
			return true;
		else {
			if (volumeOwner != null)
				if (currentUser.equals(volumeOwner))
					return true;
		}
		return false;
	}
	
	private boolean isAdmin(User currentUser){
		//check if admin user
		if(currentUser.isAdmin()){
			return true;
		}
		return false;
	}

	@Override
	public void addEventListener(EventListener<VolumeEvent> listener) {
		this.listeners.add(listener);
	}
	
	@Override
	public void removeEventListener(EventListener<VolumeEvent> listener) {
		this.listeners.remove(listener);
	}
	
	@Override
	public void notifyListeners(VolumeEvent event) {
		if (listeners != null) { 
			for (EventListener<VolumeEvent> listener : listeners) {
				// An exception from one listener stops the remaining listeners from being
				// notified.
				listener.notify(event);
			}
		}
	}

	@Override
	public void refresh() {
		// The factory is built on first refresh and reused afterwards.
		if (volumeRefreshDelegateFactory == null) {
			volumeRefreshDelegateFactory = new VolumeRefreshDelegateFactoryImpl(cloud);
		}
		// The delegate may be null, in which case refresh does nothing.
		RefreshDelegate reDeleg = volumeRefreshDelegateFactory.createDelegate(context, this);
		if (reDeleg != null) {
			reDeleg.refresh();
		}
	}

	@Override
	public VolumeSnapshot getVolumeSnapshotById(String id)
			throws VolumeException {
		if(id == null){
			//snapshot id cannot be null
			throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.volume.id.null"));
		}
		VolumeSnapshot vos = cloud.getVolumeSnapshotById(id);
		
		vos = addProjectToSnapshot(vos);
		vos = addUserToSnapshot(vos);
		
		// Unlike getVolumeById, a missing snapshot is returned as null without a permission check.
		if (vos != null) {
			SystemAction systemAction = VolumeEvent.Action.VOLUME_BROWSE;
			if(!getRoleChecker().can(context.getUser(), systemAction, vos.getProject()) && !isAdminOrCreator(context.getUser(),vos.getOwner())) {
				throw new VolumeException(MESSAGES, "exception.volume.cannot.show", new Object[] {context.getUser().getUsername(), getRoleChecker().whoCan(systemAction)});
			}
		}
		return vos;
	}

	@Override
	public List<VolumeSnapshot> getVolumeSnapshots() throws VolumeException {
		List<VolumeSnapshot> snapshots = new ArrayList<VolumeSnapshot>();
		User currentUser = context.getUser();

		//if it is admin user list all the snapshots
		if(isAdmin(currentUser)){
			List<Project> projects = this.projectManager.getProjects();
			snapshots = getVolumeSnapshotsByProjects(projects);
		}else{
			//add user projects and the public project
			List<Project> projects = new ArrayList<Project>();
			projects.addAll(currentUser.getProjects());
			Project publicProject = this.projectManager.getPublicProject(currentUser.getDomain().getId());
			projects.add(publicProject);
			snapshots = getVolumeSnapshotsByProjects(projects);
		}

		//now add the Project object and User Object to the VolumeSnapshot
		List<VolumeSnapshot> newSnapshots = new ArrayList<VolumeSnapshot>();
		for (VolumeSnapshot vos : snapshots) {
			vos = addProjectToSnapshot(vos);
			vos = addUserToSnapshot(vos);
			newSnapshots.add(vos);
		}

		return newSnapshots;
	}

	@Override
	public List<VolumeSnapshot> getVolumeSnapshotsByProjects(
			List<Project> projects) throws VolumeException {
		List<VolumeSnapshot> totalSnapshots = new ArrayList<VolumeSnapshot>();

		if(projects != null){
			for (Project project : projects) {
				// Same thread-context scoping as in getVolumes(List), leaving the last project
				// set.
				CFSContext.getThreadContext().setProject(project);
				List<VolumeSnapshot> snapshots = this.cloud.getVolumeSnapshots();
				if(snapshots != null){
					totalSnapshots.addAll(snapshots);
				}
			}
			return totalSnapshots;
		}

		return totalSnapshots;
	}
	
}

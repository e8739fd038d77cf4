/*
 * Decides project permissions for a user. Admins and the system user pass at once. For a public
 * project a list of actions reserved to admins is denied and everything else allowed, with no
 * membership check. For other projects the subject must be a member, viewers may only browse
 * deployments, and any other member's role must appear in the fixed action-to-roles table built in
 * the constructor and read back through whoCan. A deployment config flag also affects project
 * deletion and deployment execution.
 */
package com.ibm.cfs.app.roles.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.core.resources.events.ProjectEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FixedProjectRoleChecker implements RoleChecker<Project>
{
	/**
	 * Maps action id to allowed roles; ADMIN is always the first entry, added by
	 * initializePermission.
	 */
	private Map<String,List<Role>> permissionRoles = null;
	
	public FixedProjectRoleChecker()
	{
		permissionRoles = new HashMap<String,List<Role>>();
		
		// Each call below registers one action; ADMIN is added first automatically, so only the
		// extra roles are listed.
		initializePermission(ImageEvent.Action.IMAGE_COPIED, Role.OWNER);
		
		initializePermission(ImageEvent.Action.IMAGE_DELETION, Role.OWNER);
		
		initializePermission(ImageEvent.Action.IMAGE_RESET, Role.OWNER);
		
		initializePermission(ImageEvent.Action.IMAGE_UPDATE, Role.OWNER, Role.USER);
		
		initializePermission(ImageEvent.Action.IMAGE_BROWSE, Role.OWNER, Role.USER);
		
		initializePermission(ImageEvent.Action.IMAGE_UPDATE_CUSTOMIZATION, Role.OWNER);

		initializePermission(DeploymentEvent.Action.DEPLOYMENT_BROWSE, Role.OWNER, Role.USER);
		
		initializePermission(DeploymentEvent.Action.DEPLOYMENT_CREATION, Role.OWNER, Role.USER);
		
		initializePermission(DeploymentEvent.Action.DEPLOYMENT_EXECUTION, Role.OWNER, Role.USER);
		
		initializePermission(DeploymentEvent.Action.DEPLOYMENT_DELETION, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.VIRTUAL_SERVER_CREATE_BACKUP, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.VIRTUAL_SERVER_RESTORE_BACKUP, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_BACKUP, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.VIRTUAL_SERVER_CREDENTIALS_UPDATE, Role.OWNER);

		initializePermission(DeploymentEvent.Action.DEPLOYMENT_START_UP, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.DEPLOYMENT_STOP, Role.OWNER);

		initializePermission(DeploymentEvent.Action.DEPLOYMENT_RESIZE, Role.OWNER);

		initializePermission(DeploymentEvent.Action.DEPLOYMENT_MOVE_PROJECT, Role.OWNER);

		initializePermission(DeploymentEvent.Action.DEPLOYMENT_SUSPEND, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.DEPLOYMENT_RESUME, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.DEPLOYMENT_RENAME, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.DEPLOYMENT_PAUSED, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.DEPLOYMENT_UNPAUSED, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.VIRTUAL_SERVER_PINNED, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.VIRTUAL_SERVER_UNPINNED, Role.OWNER);
		
		// Registered with no extra roles, so the list is just ADMIN; the same holds for
		// DEPLOYMENT_HIDE and PROJECT_CREATION.
		initializePermission(DeploymentEvent.Action.DEPLOYMENT_SHOW);
		
		initializePermission(DeploymentEvent.Action.DEPLOYMENT_HIDE);
		
		initializePermission(ImageEvent.Action.IMAGE_UPDATE_PROJECT_CHANGE, Role.OWNER);
		
		initializePermission(ImageEvent.Action.IMAGE_CREATION, Role.OWNER);

		initializePermission(ProjectEvent.Action.PROJECT_CREATION);
		
		initializePermission(ProjectEvent.Action.PROJECT_USER_ADD_SUCCESSFUL, Role.OWNER);

		initializePermission(ProjectEvent.Action.PROJECT_USER_REMOVAL, Role.OWNER);

		initializePermission(ProjectEvent.Action.PROJECT_USER_CHANGE_ROLE, Role.OWNER);
				
		initializePermission(ProjectEvent.Action.PROJECT_DELETION, Role.OWNER);
		
		initializePermission(ProjectEvent.Action.PROJECT_UPDATE, Role.OWNER);
		
		initializePermission(DeploymentEvent.Action.DEPLOYMENT_UPDATE_PROJECT_CHANGE, Role.OWNER);
		
		initializePermission(VolumeEvent.Action.VOLUME_CREATION,  Role.OWNER, Role.USER);	
		initializePermission(VolumeEvent.Action.VOLUME_UPDATE,  Role.OWNER, Role.USER);		
		initializePermission(VolumeEvent.Action.VOLUME_BROWSE,  Role.OWNER, Role.USER);		
		initializePermission(VolumeEvent.Action.VOLUME_DELETION,  Role.OWNER);
		initializePermission(VolumeEvent.Action.VOLUME_ATTACH,  Role.OWNER, Role.USER);
		initializePermission(VolumeEvent.Action.VOLUME_DETACH,  Role.OWNER, Role.USER);

	}
	/**
	 * Merges roles into the list for the action's id: a new list starts with ADMIN and roles
	 * already present are skipped, so repeated or duplicate calls never add the same role twice.
	 * Actions sharing an id share one list.
	 */
	private void initializePermission(SystemAction action, Role... newRoles)
	{
		List<Role> roles = permissionRoles.get(action.getActionId());
		
		if (roles == null)
		{
			roles = new ArrayList<Role>();
			
			roles.add(Role.ADMIN);
		}
		
		for (Role role : newRoles)
		{
			if (roles.contains(role) == false)
			{
				roles.add(role);
			}
		}
		
		// Needed for the first registration; for an existing list the put re-stores the same
		// instance.
		permissionRoles.put(action.getActionId(), roles);
	}
	
	@Override
	public boolean can(User subject, SystemAction action, Project project)
	{
		// Identity check against the shared system user instance, then the global admin flag; both
		// skip every rule below.
		if (subject == CFSContext.SYSTEM_USER)
		{
			return true;
		}
		
		if (subject.isAdmin())
		{
			return true;
		}
		
		// Without a project there is nothing to check membership against, so non-admins are
		// refused.
		if (project == null)
		{
			return false;
		}

		// Public projects bypass membership and the role table entirely.
		if(project.isPublicProject()){
			
			return this.canOperateOnPublicProject(subject, action);
			
		}
		
		// Looked up by username; a non-member of a non-public project is refused whatever the
		// action.
		User member = project.getMember(subject.getUsername());
		
		if (member == null)
		{
			return false;
		}
		
		// Viewers are settled before the table: DEPLOYMENT_BROWSE is allowed and every other
		// action denied.
		if (member.getRole() == Role.VIEWER)
		{
			if (DeploymentEvent.Action.DEPLOYMENT_BROWSE.equals(action))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		// Actions never registered are denied for members, though whoCan would report ADMIN for
		// them.
		if (this.permissionRoles.get(action.getActionId()) == null)
		{
			return false;
		}
		// A missing property defaults to true; Boolean.parseBoolean yields true only for the text
		// true in any case, so any other value turns the flag off.
		String enablePublicProject=ConfigFileManager.getInstance().deploymentConfig().getProperty("com.ibm.cfs.deployment.to.public.project", "true");
		// With the flag off, a project that still has deployments cannot be deleted, even by its
		// owner; the action is compared by reference here.
		if(!Boolean.parseBoolean(enablePublicProject)&&project.getDeployments().isEmpty()==false&&ProjectEvent.Action.PROJECT_DELETION==action){
		return false;
		}	
		// Example: DEPLOYMENT_CREATION maps to ADMIN, OWNER, USER, so a USER member passes;
		// DEPLOYMENT_DELETION maps to ADMIN, OWNER, so the same member is refused.
		return this.whoCan(action).contains(member.getRole());
	}
	
	/**
	 * Decides actions on a public project without looking at membership or the role table: any
	 * action not rejected below returns true, so for example any non-admin user may browse or
	 * create deployments there. Called only from can, after admins have already returned true, so
	 * each isAdmin()==false test holds on every call.
	 */
	private boolean canOperateOnPublicProject(User subject, SystemAction action) {
		
		// images cannot be moved out of a public project
		if(action.equals(ImageEvent.Action.IMAGE_UPDATE_PROJECT_CHANGE)){
			return false;
		}
				
		//Check for public project enable flag
		String enablePublicProject=ConfigFileManager.getInstance().deploymentConfig().getProperty("com.ibm.cfs.deployment.to.public.project", "true");
		// With the deployment-to-public-project flag off, nobody reaching here may execute a
		// deployment.
		if(Boolean.parseBoolean(enablePublicProject)==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_EXECUTION)){
			return false;
		}
		
		//public project only Admin can do these operations
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_SHOW)){
			return false;
		}
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_HIDE)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_START_UP)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_STOP)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_SUSPEND)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_RESUME)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_PAUSED)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_UNPAUSED)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_RENAME)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(ImageEvent.Action.IMAGE_CREATION)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(ImageEvent.Action.IMAGE_DELETION)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_RESIZE)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_DELETION)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.DEPLOYMENT_MOVE_PROJECT)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.VIRTUAL_SERVER_PINNED)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.VIRTUAL_SERVER_UNPINNED)){
			return false;
		}
		
		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_BACKUP)){
			return false;
		}

		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.VIRTUAL_SERVER_CREATE_BACKUP)){
			return false;
		}

		if(subject.isAdmin()==false && action.equals(DeploymentEvent.Action.VIRTUAL_SERVER_RESTORE_BACKUP)){
			return false;
		}

		if(subject.isAdmin()==false && action.equals(VolumeEvent.Action.VOLUME_DELETION)){
			return false;
		}

		if(subject.isAdmin()==false && action.equals(ImageEvent.Action.IMAGE_UPDATE)){
			return false;
		}

		if(subject.isAdmin()==false && action.equals(ImageEvent.Action.IMAGE_RESET)){
			return false;
		}

		if(subject.isAdmin()==false && action.equals(ImageEvent.Action.IMAGE_UPDATE_CUSTOMIZATION)){
			return false;
		}

		if(subject.isAdmin()==false && action.equals(ProjectEvent.Action.PROJECT_DELETION)){
			return false;
		}

		if(subject.isAdmin()==false && action.equals(ProjectEvent.Action.PROJECT_UPDATE)){
			return false;
		}

		if(subject.isAdmin()==false && action.equals(ProjectEvent.Action.PROJECT_USER_ADD_SUCCESSFUL)){
			return false;
		}

		if(subject.isAdmin()==false && action.equals(ProjectEvent.Action.PROJECT_USER_REMOVAL)){
			return false;
		}

		if(subject.isAdmin()==false && action.equals(ProjectEvent.Action.PROJECT_USER_CHANGE_ROLE)){
			return false;
		}

		// Actions not named above, such as DEPLOYMENT_BROWSE, DEPLOYMENT_CREATION, VOLUME_CREATION
		// or VOLUME_ATTACH, are allowed.
		return true;

	}
	@Override
	public List<Role> whoCan(SystemAction action)
	{
		// An unregistered action yields a new list holding only ADMIN.
		List<Role> roles = this.permissionRoles.get(action.getActionId());
		
		if (roles == null)
		{
			roles = new ArrayList<Role>();
			
			roles.add(Role.ADMIN);
		}
		
		// Read-only view: callers cannot change the shared table through it.
		return Collections.unmodifiableList(roles);
	}
}

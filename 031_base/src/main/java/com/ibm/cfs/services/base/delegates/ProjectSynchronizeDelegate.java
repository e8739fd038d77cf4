/*
 * Keeps projects in the local project store and in the cloud service matched. connect builds a
 * request-lifecycle service from the context, then imports cloud projects. Each imported project's
 * domain is resolved to a local domain, and missing projects are created with a default expiration
 * policy and lifecycle actions. connect then pushes local projects lacking a cloud ID to the
 * cloud. disconnect clears the cloud ID and cloud info on local projects only. Both return at once
 * when the cloud service is null or disabled.
 */
package com.ibm.cfs.services.base.delegates;

import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.base.ds.internal.DSRequestLifecycleServiceProxy;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

public class ProjectSynchronizeDelegate implements CloudSynchronizationDelegate {
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private final String PROJECT = "project";
	
	private ProjectStore projectManager = null;
	private DomainStore domainManager = null;
	
	private CloudAccessService cloudAccessService = null;
	private ExpirationPolicyServices expirationPolicyService = null;
	private RequestLifecycleServices requestLifecycleService = null;
	
	private CFSContext context = null;
	
	public ProjectSynchronizeDelegate(CloudAccessService cloudAccessService, ProjectStore projectManager, DomainStore domainManager, ExpirationPolicyServices expirationPolicyService, CFSContext context) {
		this.projectManager = projectManager;
		this.domainManager = domainManager;
		this.cloudAccessService = cloudAccessService;
		this.expirationPolicyService = expirationPolicyService;
		this.context = context;
	}

	@Override
	public void connect() {
		if(cloudAccessService == null || !cloudAccessService.isEnabled()) {
			return;
		}		

		// Must be set before synchronizeExternal, which uses it for every project it creates; it
		// is rebuilt on each connect.
		this.requestLifecycleService = new DSRequestLifecycleServiceProxy().getRequestLifecycleServicesFactory()
		.newRequestLifecycleServices(context);
		
		synchronizeExternal();
		synchronizeInternal();
	}
	
	private void synchronizeExternal() {
		List<Project> cloudProjects = cloudAccessService.getProjects(); 
		for(Project cloudProject : cloudProjects) {
			Domain domain = null;
			// A project naming a cloud domain is resolved through the cloud to that domain's name,
			// then to the local domain with the same name. A project with no domain reference goes
			// under the local default domain. If the cloud cannot find the domain, the project is
			// logged and skipped.
			if(cloudProject.getDomain() != null && cloudProject.getDomain().getCloudID() != null) {
				domain = cloudAccessService.getDomainByCloudId(cloudProject.getDomain().getCloudID());
				if(domain==null) {
					Log.getInstance().severe(new StringBuilder("The domain of this project: [ ").append(cloudProject).append(" ] can not be found in the Cloud. Ignore synchronizing it to SCE").toString() );
					continue;
				}
				domain = domainManager.getDomainByName(domain.getName());
			}
			else {
				domain = domainManager.getDefaultDomain(); 
			}
			Project sceProject = getProject(cloudProject.getName(),domain);
			if(sceProject == null) {
				Project p = new Project();
				p.setCloudId(cloudProject.getCloudId());
				p.setName(cloudProject.getName());
				// Only a project whose name equals the public project name is flagged public.
				if(cloudProject.getName().equals( ProjectServices.PUBLIC_PROJECT_NAME)) { //$NON-NLS-1$
					p.setPublicProject(true);
				}
				p.setDescription(cloudProject.getDescription());
				// Imported projects follow the cloud's approval and expiration policies.
				p.setUseCloudApprovalPolicy(true);
				p.setUseCloudExpirationPolicy(true);
				p.setDomain(domain);
				// The default expiration policy and lifecycle actions are created only for newly
				// imported projects, never for ones matched by name.
				projectManager.createProject(p);
				//Create a default expiration policy
				expirationPolicyService.createDefaultExpirationPolicy(p.getId(), PROJECT);
				//create the default lifecycle action for the project
				requestLifecycleService.createLifecycleActions("PROJECT", p.getId()); //$NON-NLS-1$
			} else if(sceProject.getCloudId()==null) {
				//set the cloudId
				String cloudId = cloudProject.getCloudId();
				// An existing project matched by name and domain gains the cloud ID only when it
				// has none; one already linked is untouched.
				sceProject.setCloudId(cloudId);
				projectManager.updateProject(sceProject);
			}
		}
	}
	
	/**
	 * Returns the local project with this name in the given domain, or null. The store is queried
	 * by domain, and the domain ID is checked again on a name match. With a null domain, any
	 * project of that name in the returned list is accepted. An empty or null list gives null.
	 */
	private Project getProject(String projectName,Domain domain) {
		List<Project> sceProjects = projectManager.getProjects(domain);
		if( sceProjects==null || sceProjects.size() ==0 ) return null;

		for(Project sceProject : sceProjects ) {
			if(sceProject.getName().equals(projectName)) {
				if( domain == null || sceProject.getDomain().getId().equals(domain.getId()) ) {
					return sceProject;
				}
			}
		}
		
		return null;
	}
	
	private void synchronizeInternal() {
		List<Project> sceProjects = projectManager.getProjects();
		// Each local project with no cloud ID is created in the cloud and the returned ID is
		// stored. A CloudException is logged with its message and the project ID, and the project
		// stays unlinked until the next connect.
		for(Project sceProject : sceProjects) {
			if(sceProject.getCloudId()==null){
				//It's a newly-created project in SCE, and hasn't been synchronized to the Cloud yet.
				//Do it here.
				try {
					String cloudId = cloudAccessService.createProject(sceProject);
					sceProject.setCloudId(cloudId);
					projectManager.updateProject(sceProject);
				} catch (CloudException e) {
					Log.getInstance().warning(MESSAGES.getString("log.warning.syncproject.failed", new Object[]{e.getMessage(), sceProject.getId()}));
					continue;
				}
			}
		}
	}

	@Override
	public void disconnect() {
		if(cloudAccessService == null || !cloudAccessService.isEnabled()) {
			return;
		}
		
		
		List<Project> projects = projectManager.getProjects();
		if( projects == null || projects.size()==0 ) {
			Log.getInstance().fine("There is no project in SCE Database. Exit the project disconnecting.");
			return;
		}
		
		// Only local records change; projects already without a cloud ID are skipped.
		for(Project project:projects) {
			if(project.getCloudId() == null) continue;
			
			project.setCloudId(null);
			project.setCloudInfo(null);
			projectManager.updateProject(project);
		}
		
		Log.getInstance().finer("Disconnected projects from Cloud");
		
	}

}

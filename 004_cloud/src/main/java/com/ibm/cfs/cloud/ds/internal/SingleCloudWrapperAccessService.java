/*
 * Adapts one cloud's access service to the CloudAccessService interface. Most methods fetch the
 * Cloud from the SingleCloudWrapper, ask it for its access service and delegate to it. Ids from
 * callers are unified ids, so each is parsed with UnifiedId and only its resource part is sent to
 * the cloud. Projects, users and domains that come back get their ids rebuilt with UnifiedId.build
 * from the cloud id, and the cloud's info attached. getProjects, getUsers, getDomains and
 * getRegionList log cloud failures at fine level and fall back to an empty list, while single
 * lookups return null when the cloud has no access service.
 */
package com.ibm.cfs.cloud.ds.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.exceptions.BadCloudRequestException;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.impl.internal.MultiCloud.UnifiedId;
import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class SingleCloudWrapperAccessService implements CloudAccessService {
	/**
	 * The only state in this class; getCloud() is called again in each method, so every call works
	 * on whatever cloud the wrapper holds at that moment and nothing is cached here.
	 */
	private final SingleCloudWrapper singleCloudWrapper;
	
	public SingleCloudWrapperAccessService(SingleCloudWrapper singleCloudWrapper) {
		this.singleCloudWrapper = singleCloudWrapper;
	}

    @Override
    public List<Project> getProjects() {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        List<Project> projects = new ArrayList<Project>();
        
        // With no access service the freshly made empty list is returned, so callers get an empty
        // list rather than null.
        if (accessService == null) {
            return projects;
        }
        // Connection, bad-request and other CloudException failures are logged at fine level and
        // swallowed; projects then stays the empty list made above, the loop below does nothing,
        // and an empty list is returned.
        try {
            projects = accessService.getProjects();
        } catch (CouldNotConnectToCloudException e) {
            Log.getInstance().fine("Cloud not connect to cloud " + cloud.getId() + " : " + e.getMessage());
        } catch (BadCloudRequestException e) {
            Log.getInstance().fine("Bad request to cloud " + cloud.getId() + " : " + e.getMessage());
        } catch (CloudException e) {
            Log.getInstance().fine("Invoke exception to cloud " + cloud.getId() + " : " + e.getMessage());
        }
        
        // Each project's cloud id is replaced by UnifiedId.build(cloud id, project id) so later
        // calls can be routed back to this cloud; its domain is rewritten the same way only when
        // it exists and has a cloud id, so build is never given a null domain id.
        for (Project project : projects) {
            project.setCloudId(UnifiedId.build(cloud.getId(), project.getCloudId()));
            project.setCloudInfo(cloud.getCloudInfo());            
            
            Domain domain = project.getDomain();
            if (domain != null && domain.getCloudID() != null) {
                domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
                domain.setCloudInfo(cloud.getCloudInfo());
            }
        }
        
        return projects;
    }

	@Override
	public Project getProject(String id) {
        // The caller passes a unified id; only its resource part is handed to the cloud's own
        // service below.
        UnifiedId uid = new UnifiedId(id);
        
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        if (accessService == null) {
            return null;
        }

        
        // Exceptions from this lookup are not caught here, unlike in getProjects; a null project
        // from the cloud is returned as null without rewriting.
        Project project = accessService.getProject(uid.getResourceId());
        if (project != null) {
            project.setCloudId(UnifiedId.build(cloud.getId(), project.getCloudId()));
            project.setCloudInfo(cloud.getCloudInfo());
            
            Domain domain = project.getDomain();
            if (domain != null && domain.getCloudID() != null) {
                domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
                domain.setCloudInfo(cloud.getCloudInfo());
            }
        }
        return project;
	}

	@Override
	public List<Project> getProjectsForUser(String id) {
        List<Project> allProjects = new ArrayList<Project>();
        UnifiedId uid = new UnifiedId(id);
        
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();

        // This method returns null, not an empty list, when the cloud has no access service, so
        // callers must handle both outcomes.
        if (accessService == null) {
            return null;
        }
        
        // Exceptions are not caught here. Projects are rewritten as in getProjects and then copied
        // into a fresh list, so the list returned is not the one the cloud service built.
        List<Project> projects = accessService.getProjectsForUser(uid.getResourceId());
            
        for (Project project : projects) {
            project.setCloudId(UnifiedId.build(cloud.getId(), project.getCloudId()));
            project.setCloudInfo(cloud.getCloudInfo());
        
            Domain domain = project.getDomain();
            if (domain != null && domain.getCloudID() != null) {
                domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
                domain.setCloudInfo(cloud.getCloudInfo());
            }

            allProjects.add(project);
        }
        return allProjects;
	}

	@Override
	public String createProject(Project project) {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        
        // project.getDomain() must be non-null. The domain's unified id is cut down to its
        // resource id in place, so the caller's project object is changed by this call.
        if(project.getDomain().getCloudID() != null){
            UnifiedId domainUid = new UnifiedId(project.getDomain().getCloudID());
            project.getDomain().setCloudID(domainUid.getResourceId());
        }
      
        CloudAccessService accessService = cloud.getAccessService();
        
        // This call needs the cloud to have an access service. A null id from the cloud is passed
        // back as null; any other id is wrapped with this cloud's id before returning.
        String projectId = accessService.createProject(project);
        
        if (projectId == null) {
            return null;
        }
    
        return UnifiedId.build(cloud.getId(), projectId);
	}

	@Override
	public void updateProject(Project project) {
        // The unified id is split first; the project is updated in place and still holds the bare
        // resource id when this method returns.
        UnifiedId uid = new UnifiedId(project.getCloudId());
        
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        project.setCloudId(uid.getResourceId());
        accessService.updateProject(project);
	}

	@Override
	public void deleteProject(String id) {
        UnifiedId uid = new UnifiedId(id);
        
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        // Only the resource part of the id reaches the cloud.
        accessService.deleteProject(uid.getResourceId());
	}

	@Override
	public boolean addUserToProject(String userId, String projectId, Role role) {
        UnifiedId userUID = new UnifiedId(userId);
        UnifiedId projectUID = new UnifiedId(projectId);
        
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        // Both ids are reduced to resource ids; the role is passed on unchanged.
        return accessService.addUserToProject(userUID.getResourceId(), projectUID.getResourceId(), role);
	}

	@Override
	public boolean removeUserFromProject(String userId, String projectId) {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        String projectCloudResourceId = new UnifiedId(projectId).getResourceId();
        String userCloudResourceId = new UnifiedId(userId).getResourceId();
        
        // The cloud service takes the user id first and the project id second.
        return accessService.removeUserFromProject(userCloudResourceId, projectCloudResourceId);
	}

	@Override
	public boolean addUserToDomain(String userId, String domainId, Role role) {
        UnifiedId userUID = new UnifiedId(userId);
        UnifiedId domainUID = new UnifiedId(domainId);
        
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        // Same pattern as addUserToProject, with a domain instead of a project.
        return accessService.addUserToDomain(userUID.getResourceId(), domainUID.getResourceId(), role);
	}

	@Override
	public boolean removeUserFromDomain(String userId, String domainId) {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        String domainCloudResourceId = new UnifiedId(domainId).getResourceId();
        String userCloudResourceId = new UnifiedId(userId).getResourceId();
        
        // The cloud service takes the user id first and the domain id second.
        return accessService.removeUserFromDomain(userCloudResourceId, domainCloudResourceId);
	}

	@Override
	public List<User> getUsers() {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        
        List<User> users = new ArrayList<User>();

        CloudAccessService accessService = cloud.getAccessService();
        
        // With no access service an empty list is returned, never null.
        if (accessService == null) {
            return users;
        }

        // Failures are logged and swallowed; users then stays empty and the method returns an
        // empty list.
        try {
            users = accessService.getUsers();
        } catch (CouldNotConnectToCloudException e) {
            Log.getInstance().fine("Cloud not connect to cloud " + cloud.getId() + " : " + e.getMessage());
        } catch (BadCloudRequestException e) {
            Log.getInstance().fine("Bad request to cloud " + cloud.getId() + " : " + e.getMessage());
        } catch (CloudException e) {
            Log.getInstance().fine("Invoke exception to cloud " + cloud.getId() + " : " + e.getMessage());
        }
        
        // Each user's id is wrapped with the cloud id and its domain is rewritten only when it
        // exists and has a cloud id, the same rule used for project domains.
        for (User user : users) {
            user.setCloudId(UnifiedId.build(cloud.getId(), user.getCloudId()));
            user.setCloudInfo(cloud.getCloudInfo());

            Domain domain = user.getDomain();
            if (domain != null && domain.getCloudID() != null) {
                domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
                domain.setCloudInfo(cloud.getCloudInfo());
            }    
        }
        
        return users;
	}

	/**
	 * As in getUsers, the user id and the id of a domain that has one are wrapped here.
	 */
	@Override
	public User getUser(String id) {
        UnifiedId uid = new UnifiedId(id);
        
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        if (accessService == null) {
            return null;
        }

   
        // Exceptions from the cloud are not caught here; a null user is returned as null.
        User user = accessService.getUser(uid.getResourceId());
        if (user != null) {
            user.setCloudId(UnifiedId.build(cloud.getId(), user.getCloudId()));
            user.setCloudInfo(cloud.getCloudInfo());

            Domain domain = user.getDomain();
            if (domain != null && domain.getCloudID() != null) {
                domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
                domain.setCloudInfo(cloud.getCloudInfo());
            }
        }
        return user;

	}

	@Override
	public String createUser(User user) {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        
        CloudAccessService accessService = cloud.getAccessService();
        
        // user.getDomain() must be non-null; its unified id is reduced in place to the resource id
        // before the cloud sees it.
        if(user.getDomain().getCloudID() != null){
            UnifiedId domainUid = new UnifiedId(user.getDomain().getCloudID());
            user.getDomain().setCloudID(domainUid.getResourceId());
        }
        
        // A null id from the cloud is passed back as null; otherwise the new user id is wrapped
        // with this cloud's id.
        String userId = accessService.createUser(user);
        if (userId == null) {
            return null;
        }
  
        return UnifiedId.build(cloud.getId(), userId);
	}

	@Override
	public void deleteUser(String userId) {
        UnifiedId uid = new UnifiedId(userId);

        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        // Only the resource part of the user id is sent to the cloud.
        accessService.deleteUser(uid.getResourceId());
	}

	@Override
	public void updateUser(User user) {
        // The unified id is parsed before it is overwritten, so its original form can be restored
        // after the update.
        UnifiedId uid = new UnifiedId(user.getCloudId());

        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        user.setCloudId(uid.getResourceId());
        
        Domain domain = user.getDomain();
        // The domain must be non-null here; its unified id, if present, is reduced to the resource
        // id in place.
        if(domain.getCloudID() != null){
            UnifiedId domainUid = new UnifiedId(domain.getCloudID());
            domain.setCloudID(domainUid.getResourceId());
        }
        user.setDomain(domain);
        
        accessService.updateUser(user);
        // Only the user's id is put back in unified form, via uid.toString(); the domain keeps the
        // bare resource id it was given above.
        user.setCloudId(uid.toString());
	}

	@Override
	public boolean isEnabled() {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        // Returns false when there is no cloud, no access service, or the service reports itself
        // disabled; returns true only when all three checks pass.
        if (cloud == null) {
            return false;
        }
        CloudAccessService accessService = cloud.getAccessService();
        if (accessService == null || !accessService.isEnabled()) {
            return false;
        }

        return true;
	}

	@Override
	public Role getRoleFromProject(String userId, String projectId) {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        // The access service is checked before either id is parsed.
        if (accessService == null) {
            return null;
        }
        
        UnifiedId uidUser = new UnifiedId(userId);
        UnifiedId uidProject = new UnifiedId(projectId);
        
        // User resource id first, then project resource id.
        return accessService.getRoleFromProject(uidUser.getResourceId(), uidProject.getResourceId());
	}

    @Override
    public Role getRoleFromDomain(String userId, String domainId) {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        if (accessService == null) {
            return null;
        }
        
        UnifiedId uidUser = new UnifiedId(userId);
        UnifiedId uidDomain = new UnifiedId(domainId);
        
        // User resource id first, then domain resource id.
        return accessService.getRoleFromDomain(uidUser.getResourceId(), uidDomain.getResourceId());
    }

    @Override
	public void updateLicenseKey(InputStream is) {
		return;
	}

	@Override
	public String createDomain(Domain domain) {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
         
        // The domain is passed to the cloud as given, without reducing its id; only the returned
        // id is wrapped, and null stays null.
        String domainId = accessService.createDomain(domain);
        if (domainId == null) {
            return null;
        }
        
        return UnifiedId.build(cloud.getId(), domainId);
	}

	@Override
	public void updateDomain(Domain domain) {
        // The domain is updated in place and still holds the bare resource id after this method
        // returns.
        UnifiedId uid = new UnifiedId(domain.getCloudID());

        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        domain.setCloudID(uid.getResourceId());
        
        accessService.updateDomain(domain);
	}

	@Override
	public void deleteDomain(String domainId) {
        UnifiedId uid = new UnifiedId(domainId);

        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        // Only the resource part of the domain id is sent to the cloud.
        accessService.deleteDomain(uid.getResourceId());
	}

	@Override
	public Domain getDomainByName(String domainName) {
		return null;
	}

	@Override
	public Domain getDomainByCloudId(String cloudId) {
		
        // The cloud id is a unified id; its resource part is looked up and a found domain is
        // rewrapped with this cloud's id and info.
        UnifiedId uid = new UnifiedId(cloudId);
        
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
        
        if (accessService == null) {
            return null;
        }
        
        Domain domain = accessService.getDomainByCloudId(uid.getResourceId());
        if (domain != null) {
            domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
            domain.setCloudInfo(cloud.getCloudInfo());
        }
        return domain;
	}

	@Override
	public Domain getDefaultDomain() {
        Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
         
        // Without an access service null is returned; a null default domain from the cloud is also
        // returned as null.
        if (accessService != null) {
            Domain domain = accessService.getDefaultDomain();
            if (domain != null) {
                domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
                domain.setCloudInfo(cloud.getCloudInfo());
            }
            return domain;
        }
        return null;
	}

	@Override
	public List<Domain> getDomains() {
		Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
         
        List<Domain> domains = new ArrayList<Domain>();
        
        if (accessService == null) {
            return domains;
        }
        
        try {
            // Failures are logged and swallowed, leaving domains empty so an empty list is
            // returned.
            domains = accessService.getDomains();
        } catch (CouldNotConnectToCloudException e) {
            Log.getInstance().fine("Cloud not connect to cloud " + cloud.getId() + " : " + e.getMessage());
        } catch (BadCloudRequestException e) {
            Log.getInstance().fine("Bad request to cloud " + cloud.getId() + " : " + e.getMessage());
        } catch (CloudException e) {
            Log.getInstance().fine("Invoke exception to cloud " + cloud.getId() + " : " + e.getMessage());
        }
        
        // Every returned domain is wrapped, with no null check on its cloud id, unlike domains
        // nested in projects and users.
        for (Domain domain : domains) {
            domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
            domain.setCloudInfo(cloud.getCloudInfo());              
        }
        
        return domains;
	}

	@Override
	public List<String> getRegionList() {
		Cloud cloud = this.singleCloudWrapper.getCloud();
        CloudAccessService accessService = cloud.getAccessService();
         
        List<String> regionList = new ArrayList<String>();
        
        if (accessService == null) {
            return regionList;
        }
        
        try {
            // Region names are returned as the cloud gives them; no id wrapping applies, and on
            // failure the empty list is returned.
            regionList = accessService.getRegionList();
        } catch (CouldNotConnectToCloudException e) {
            Log.getInstance().fine("Cloud not connect to cloud " + cloud.getId() + " : " + e.getMessage());
        } catch (BadCloudRequestException e) {
            Log.getInstance().fine("Bad request to cloud " + cloud.getId() + " : " + e.getMessage());
        } catch (CloudException e) {
            Log.getInstance().fine("Invoke exception to cloud " + cloud.getId() + " : " + e.getMessage());
        }
        
        return regionList;
	}
	
	@Override
	public User login(String userName, String password, String domain, String tenant){
        Cloud cloud = this.singleCloudWrapper.getCloud();       
        CloudAccessService accessService = cloud.getAccessService();
        if(accessService == null){
            return null;
        }
        
        try {
            // The domain name and region sent to the cloud come from the cloud's own info, not
            // from the domain and tenant arguments.
            User user = accessService.login(userName, password, cloud.getCloudInfo().getDomainName(), cloud.getCloudInfo().getRegion());
            if(user!=null){
                // A returned user gets a wrapped id and the cloud's info; a null user is returned
                // as null.
                user.setCloudId(UnifiedId.build(cloud.getId(), user.getCloudId()));
                user.setCloudInfo(cloud.getCloudInfo());
            }
            return user;
        } catch (CouldNotConnectToCloudException e) {
            Log.getInstance().fine("Cloud not connect to cloud " + cloud.getId() + " : " + e.getMessage());
        } catch (BadCloudRequestException e) {
            Log.getInstance().fine("Bad request to cloud " + cloud.getId() + " : " + e.getMessage());
        } catch (CloudException e) {
            Log.getInstance().fine("Invoke exception to cloud " + cloud.getId() + " : " + e.getMessage());
        }

        return null;
    }

}

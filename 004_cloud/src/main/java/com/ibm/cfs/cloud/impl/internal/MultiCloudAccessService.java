/*
 * Presents several clouds as a single access service: it asks the access service of each cloud
 * held by the MultiCloud and merges or routes the results. Listing methods call every cloud that
 * has an access service, skip and log clouds that fail, and rewrite each returned object's cloud
 * id with UnifiedId.build so the cloud id is joined to the local id. Methods that take one id
 * parse it with UnifiedId, pick a cloud through getCloudByUID, and pass only the resource part
 * down. Create methods go to the cloud chosen by findDestinationCloud and return ids built the
 * same way. The only state is the MultiCloud reference, and several methods change the objects
 * passed to them.
 */
package com.ibm.cfs.cloud.impl.internal;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Adapter over MultiCloud: ids that leave this class carry their cloud, and ids that enter are
 * stripped to the resource id before the inner access service sees them.
 */
class MultiCloudAccessService implements CloudAccessService {
	/**
	 * Reference to multicloud instance.
	 */
	private final MultiCloud multiCloud;

	/**
	 * Constructor.
	 * @param multiCloud Reference to multicloud instance.
	 */
	public MultiCloudAccessService(MultiCloud multiCloud) {
	    // The reference is kept rather than a copy of the cloud map, so each call iterates over
	    // whatever clouds the MultiCloud holds at that moment.
	    this.multiCloud = multiCloud;
	}

	@Override
	public List<Project> getProjects() {
	    // Collects the projects of every reachable cloud; with clouds A and B where A throws
	    // CouldNotConnectToCloudException, the result holds only B's projects and A's failure is
	    // only logged.
	    List<Project> allProjects = new ArrayList<Project>();

	    for (Cloud cloud : multiCloud.getClouds().values()) { 
	        CloudAccessService accessService = cloud.getAccessService();

	        // A cloud without an access service adds nothing here.
	        if (accessService == null) {
	            continue;
	        }

	        // This empty list is replaced by the call below; when that call throws, the loop moves
	        // on before the list is read.
	        List<Project> projects = new ArrayList<Project>();

	        try {
	            projects = accessService.getProjects();	        
	        } catch (CouldNotConnectToCloudException e) {
	            // Each handler logs at fine level and continues, so one failing cloud never aborts
	            // the merge; the three handlers differ only in their log text.
	            Log.getInstance().fine("Cloud not connect to cloud " + cloud.getId() + " : " + e.getMessage());
	            continue;
	        } catch (BadCloudRequestException e) {
	            Log.getInstance().fine("Bad request to cloud " + cloud.getId() + " : " + e.getMessage());
	            continue;
	        } catch (CloudException e) {
	            Log.getInstance().fine("Invoke exception to cloud " + cloud.getId() + " : " + e.getMessage());
	            continue;
	        }

	        // Each returned project is changed in place: its id becomes the unified id of this
	        // cloud, and it takes this cloud's info, so callers can route later calls by that id.
	        for (Project project : projects) {
	            // Add the cloud id and cloud info.
	            project.setCloudId(MultiCloud.UnifiedId.build(cloud.getId(), project.getCloudId()));
	            project.setCloudInfo(cloud.getCloudInfo());

	            Domain domain = project.getDomain();
	            // The domain id is rewritten only when both the domain and its id exist; a domain
	            // with a null id keeps null and gets no cloud info.
	            if (domain != null && domain.getCloudID() != null) {
	                domain.setCloudID(MultiCloud.UnifiedId.build(cloud.getId(), domain.getCloudID()));
	                domain.setCloudInfo(cloud.getCloudInfo());
	            }
	            allProjects.add(project);
	        }
	    } 

	    return allProjects;
	}

	@Override
	public Project getProject(String id) {
	    // Only the resource part of the given id is used; the cloud part is ignored because every
	    // cloud is asked in turn.
	    MultiCloud.UnifiedId uid = new MultiCloud.UnifiedId(id);

	    // A null cloud map gives null rather than an exception.
	    if (multiCloud.getClouds() == null) {
	        return null;
	    }

	    for (Cloud cloud : multiCloud.getClouds().values()) {
	        CloudAccessService accessService = cloud.getAccessService();

	        if (accessService == null) {
	            continue;
	        }

	        // Clouds are asked in map iteration order, and the first non-null project wins;
	        // exceptions from a cloud are not caught here, so they end the search.
	        Project project = accessService.getProject(uid.getResourceId());

	        if (project != null) {
	            project.setCloudId(MultiCloud.UnifiedId.build(cloud.getId(), project.getCloudId()));
	            project.setCloudInfo(cloud.getCloudInfo());
	            Domain domain = project.getDomain();
	            if (domain != null && domain.getCloudID() != null) {
	                domain.setCloudID(MultiCloud.UnifiedId.build(cloud.getId(), domain.getCloudID()));
	                domain.setCloudInfo(cloud.getCloudInfo());
	            }
	            return project;
	        }
	    }

	    // Null means that no cloud returned a project for this resource id.
	    return null;
	}

	@Override
	public List<Project> getProjectsForUser(String userId) {
	    List<Project> allProjects = new ArrayList<Project>();

	    UnifiedId uid = new UnifiedId(userId);
	    // The cloud is chosen from the cloud part of the user id, and only the resource part is
	    // passed on.
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.get.projects.for.user");
	    CloudAccessService accessService = cloud.getAccessService();

	    if (accessService == null) {
	        // Null, not an empty list, when the chosen cloud has no access service.
	        return null;
	    }

	    List<Project> projects = accessService.getProjectsForUser(uid.getResourceId());

	    // Same rewrite as in getProjects: project and domain ids gain this cloud's id and its
	    // cloud info.
	    for (Project project : projects) {
	        // Add the cloud id and cloud info.
	        project.setCloudId(MultiCloud.UnifiedId.build(cloud.getId(), project.getCloudId()));
	        project.setCloudInfo(cloud.getCloudInfo());
	        Domain domain = project.getDomain();
	        if (domain != null && domain.getCloudID() != null) {
	            domain.setCloudID(MultiCloud.UnifiedId.build(cloud.getId(), domain.getCloudID()));
	            domain.setCloudInfo(cloud.getCloudInfo());
	        }
	        allProjects.add(project);
	    }
	    return allProjects;
	}

	@Override
	public String createProject(Project project) {
	    // The cloud id is not set - find the first cloud that is configurable
	    // in order to create the project.
	    String cloudId = null;
	    String uidString = null;
	    // The target is the first cloud in iteration order that has an access service, not a cloud
	    // named in the project.
	    cloudId = findDestinationCloud();
	    // The caller's domain is changed in place: its unified id is cut down to the resource id
	    // that the target cloud understands. This reads getDomain() without a null check.
	    if (project.getDomain().getCloudID() != null) {
	        //We need to get the real cloudID
	        UnifiedId domainUid = new UnifiedId(project.getDomain().getCloudID());
	        project.getDomain().setCloudID(domainUid.getResourceId());
	    }

	    // The cloud id is used as both parts of the unified id only so getCloudByUID can find the
	    // cloud; the resource part is never read.
	    uidString = UnifiedId.build(cloudId, cloudId);

	    UnifiedId uid = new UnifiedId(uidString);
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.create.project");
	    CloudAccessService accessService = cloud.getAccessService();
	    String projectId = accessService.createProject(project);
	    if (projectId == null) {
	        return null;
	    }
	    // A null id from the cloud is passed on as null; otherwise the new id is prefixed with the
	    // target cloud's id.
	    return UnifiedId.build(cloudId, projectId);
	}

	@Override
	public void updateProject(Project project) {
	    // The id is parsed before the project's cloud id is overwritten below; reversing the two
	    // steps would lose the cloud part needed to choose the cloud.
	    UnifiedId uid = new UnifiedId(project.getCloudId());
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.update.project");
	    CloudAccessService accessService = cloud.getAccessService();
	    // The caller's project keeps the bare resource id after this call returns.
	    project.setCloudId(uid.getResourceId());
	    accessService.updateProject(project);
	}

	@Override
	public void deleteProject(String cloudId) {
	    UnifiedId uid = new UnifiedId(cloudId);
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.delete.project");
	    CloudAccessService accessService = cloud.getAccessService();
	    // Only the resource part reaches the chosen cloud.
	    accessService.deleteProject(uid.getResourceId());
	}


	@Override
	public boolean addUserToProject(String userId, String projectId, Role role) {
	    UnifiedId userUID = new UnifiedId(userId);
	    UnifiedId projectUID = new UnifiedId(projectId);
	    // The user's id alone chooses the cloud; the project id is only stripped to its resource
	    // part, so both are expected to belong to the same cloud.
	    Cloud cloud = multiCloud.getCloudByUID(userUID, "cloud.not.available.add.user.to.project");

	    CloudAccessService accessService = cloud.getAccessService();
	    return accessService.addUserToProject(userUID.getResourceId(), projectUID.getResourceId(), role);
	}

	@Override
	public boolean removeUserFromProject(String userId, String projectId) {
	    // The cloud id is not set - find the first cloud that is configurable
	    // in order to remove the user from the project.
	    String cloudId = null;
	    String uidString = null;
	    // As in createProject, the destination is the first cloud with an access service, and the
	    // cloud parts of the given ids do not affect which cloud is used.
	    cloudId = findDestinationCloud();
	    uidString = UnifiedId.build(cloudId, cloudId);

	    UnifiedId uid = new UnifiedId(uidString);
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.remove.user.from.project");
	    CloudAccessService accessService = cloud.getAccessService();
	    // Both ids are reduced to resource ids before being passed to the chosen cloud.
	    String projectCloudResourceId = new UnifiedId(projectId).getResourceId();
	    String userCloudResourceId = new UnifiedId(userId).getResourceId();
	    return accessService.removeUserFromProject(userCloudResourceId, projectCloudResourceId);
	}

	@Override
	public boolean addUserToDomain(String userId, String domainId, Role role) {
	    UnifiedId userUID = new UnifiedId(userId);
	    UnifiedId domainUID = new UnifiedId(domainId);
	    // The user's id chooses the cloud; the domain id contributes only its resource part.
	    Cloud cloud = multiCloud.getCloudByUID(userUID, "cloud.not.available.add.user.to.domain");

	    CloudAccessService accessService = cloud.getAccessService();
	    return accessService.addUserToDomain(userUID.getResourceId(), domainUID.getResourceId(), role);
	}

	@Override
	public boolean removeUserFromDomain(String userId, String domainId) {
	    // The cloud id is not set - find the first cloud that is configurable
	    // in order to remove the user from the domain.
	    String cloudId = null;
	    String uidString = null;
	    // The cloud is chosen the same way as in removeUserFromProject; only the resource parts of
	    // the two ids are sent.
	    cloudId = findDestinationCloud();
	    uidString = UnifiedId.build(cloudId, cloudId);

	    UnifiedId uid = new UnifiedId(uidString);
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.remove.user.from.domain");
	    CloudAccessService accessService = cloud.getAccessService();
	    String domainCloudResourceId = new UnifiedId(domainId).getResourceId();
	    String userCloudResourceId = new UnifiedId(userId).getResourceId();
	    return accessService.removeUserFromDomain(userCloudResourceId, domainCloudResourceId);
	}

	@Override
	public List<User> getUsers() {
	    // Merges the users of all clouds using the same skip-and-log pattern as getProjects.
	    List<User> allUsers = new ArrayList<User>();
	    for (Cloud cloud : multiCloud.getClouds().values()) {
	        CloudAccessService accessService = cloud.getAccessService();

	        if (accessService == null) {
	            continue;
	        }

	        List<User> users = new ArrayList<User>();

	        try {
	            users = accessService.getUsers();
	        } catch (CouldNotConnectToCloudException e) {
	            Log.getInstance().fine("Cloud not connect to cloud " + cloud.getId() + " : " + e.getMessage());
	            continue;
	        } catch (BadCloudRequestException e) {
	            Log.getInstance().fine("Bad request to cloud " + cloud.getId() + " : " + e.getMessage());
	            continue;
	        } catch (CloudException e) {
	            Log.getInstance().fine("Invoke exception to cloud " + cloud.getId() + " : " + e.getMessage());
	            continue;
	        }

	        for (User user : users) 
	        {
	            // Add the cloud id and cloud info.
	            user.setCloudId(UnifiedId.build(cloud.getId(), user.getCloudId()));
	            user.setCloudInfo(cloud.getCloudInfo());
	            Domain domain = user.getDomain();
	            if (domain != null && domain.getCloudID() != null) {
	                domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
	                domain.setCloudInfo(cloud.getCloudInfo());
	            }
	            allUsers.add(user);
	        }
	    }

	    return allUsers;
	}

	@Override
	public User getUser(String userId) {
	    UnifiedId uid = new UnifiedId(userId);
	    // The cloud comes from the id's cloud part; a missing access service gives null, as does a
	    // user the cloud does not return.
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.get.user");
	    CloudAccessService accessService = cloud.getAccessService();

	    if (accessService == null) {
	        return null;
	    }

	    User user = accessService.getUser(uid.getResourceId());

	    // A null user is returned as is, with no id rewriting.
	    if (user != null) {
	        // Add the cloud id and cloud info.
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
	    // The cloud id is not set - find the first cloud that is configurable
	    // in order to create the user.
	    String cloudId = null;
	    String uidString = null;

	    // The destination cloud is picked before the user's domain id is changed.
	    cloudId = findDestinationCloud();
	    uidString = UnifiedId.build(cloudId, cloudId);
	    UnifiedId uid = new UnifiedId(uidString);
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.create.user");

	    // The domain's unified id is cut down to its resource id in place, so the caller's user
	    // object keeps the stripped id.
	    if (user.getDomain().getCloudID() != null) {
	        //We need to get the real cloudID
	        UnifiedId domainUid = new UnifiedId(user.getDomain().getCloudID());
	        user.getDomain().setCloudID(domainUid.getResourceId());
	    }

	    CloudAccessService accessService = cloud.getAccessService();
	    String userId = accessService.createUser(user);
	    if (userId == null) {
	        return null;
	    }
	    // The new id is prefixed with the destination cloud's id; null from the cloud stays null.
	    return UnifiedId.build(cloudId, userId);
	}

	@Override
	public void deleteUser(String userId) {
	    // Removes the user from the cloud named in its unified id, sending only the resource part.
	    UnifiedId uid = new UnifiedId(userId);
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.delete.user");
	    CloudAccessService accessService = cloud.getAccessService();
	    accessService.deleteUser(uid.getResourceId());
	}

	@Override
	public void updateUser(User user) {
	    // Parsed before setCloudId below overwrites the unified id that carries the cloud part.
	    UnifiedId uid = new UnifiedId(user.getCloudId());
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.update.user");
	    CloudAccessService accessService = cloud.getAccessService();
	    user.setCloudId(uid.getResourceId());
	    // The domain id, when present, is also stripped to its resource id, so the cloud sees only
	    // local ids; getDomain() is read without a null check.
	    if (user.getDomain().getCloudID() != null) {
	        //We need to get the real cloudID
	        UnifiedId domainUid = new UnifiedId(user.getDomain().getCloudID());
	        user.getDomain().setCloudID(domainUid.getResourceId());
	    }
	    accessService.updateUser(user);
	}

	/**
	 * Returns the id of the first cloud, in the map's iteration order, whose access service is
	 * non-null, or null when there is none. The create and remove methods rely on this choice.
	 */
	private String findDestinationCloud() {
	    // Find the first cloud that has an access service.
	    String cloudId = null;

	    Map<String, Cloud> clouds = multiCloud.getClouds();
	    for (Cloud cloud : clouds.values()) {
	        if (cloud.getAccessService() != null) {
	            cloudId = cloud.getId();
	            return cloudId;
	        }
	    }
	    return null;
	}

	@Override
	public boolean isEnabled() {
	    // True as soon as one cloud has an enabled access service; with no clouds, or none
	    // enabled, the result is false.
	    Map<String, Cloud> clouds = multiCloud.getClouds();
	    for (Cloud cloud : clouds.values()) {
	        CloudAccessService accessService = cloud.getAccessService();
	        if (accessService != null && accessService.isEnabled()) {
	            return true;
	        }
	    }
	    return false;
	}

	@Override
	public Role getRoleFromProject(String userId, String projectId) {
	    UnifiedId userUID = new UnifiedId(userId);
	    UnifiedId projectUID = new UnifiedId(projectId);
	    // The cloud comes from the user's id; the project id supplies only its resource part.
	    Cloud cloud = multiCloud.getCloudByUID(userUID, "cloud.not.available.get.role.in.project");

	    CloudAccessService accessService = cloud.getAccessService();
	    return accessService.getRoleFromProject(userUID.getResourceId(), projectUID.getResourceId());
	}

	@Override
	public Role getRoleFromDomain(String userId, String domainId) {
	    UnifiedId userUID = new UnifiedId(userId);
	    UnifiedId domainUID = new UnifiedId(domainId);
	    // As in getRoleFromProject, the user id chooses the cloud and the domain id is stripped.
	    Cloud cloud = multiCloud.getCloudByUID(userUID, "cloud.not.available.get.role.in.domain");

	    CloudAccessService accessService = cloud.getAccessService();
	    return accessService.getRoleFromDomain(userUID.getResourceId(), domainUID.getResourceId());
	}

	@Override
	public String createDomain(Domain domain) {
	    // The cloud id is not set - find the first cloud that is configurable
	    // in order to create the domain.
	    String cloudId = null;
	    String uidString = null;

	    // New domains go to the same first-configured cloud that findDestinationCloud picks for
	    // projects and users.
	    cloudId = findDestinationCloud();

	    uidString = UnifiedId.build(cloudId, cloudId);
	    UnifiedId uid = new UnifiedId(uidString);
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.create.domain");

	    CloudAccessService accessService = cloud.getAccessService();
	    String domainId = accessService.createDomain(domain);
	    if (domainId == null) {
	        return null;
	    }
	    // The returned id carries the destination cloud's id, so later update and delete calls are
	    // routed back to that cloud.
	    return UnifiedId.build(cloudId, domainId);
	}

	@Override
	public void updateDomain(Domain domain) {
	    // The unified id is parsed before the domain's id is replaced with its resource part; the
	    // caller's domain keeps that bare id afterwards.
	    UnifiedId uid = new UnifiedId(domain.getCloudID());
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.update.domain");
	    CloudAccessService accessService = cloud.getAccessService();
	    domain.setCloudID(uid.getResourceId());
	    accessService.updateDomain(domain);
	}

	@Override
	public void deleteDomain(String domainId) {
	    // Only the resource part of the id reaches the cloud named by its cloud part.
	    UnifiedId uid = new UnifiedId(domainId);
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.delete.domain");
	    CloudAccessService accessService = cloud.getAccessService();
	    accessService.deleteDomain(uid.getResourceId());
	}

	@Override
	public Domain getDomainByCloudId(String cloudId) {
	    // The cloud part chooses the cloud; null is returned when that cloud has no access service
	    // or no such domain.
	    UnifiedId uid = new UnifiedId(cloudId);
	    Cloud cloud = multiCloud.getCloudByUID(uid, "cloud.not.available.get.domain");
	    CloudAccessService accessService = cloud.getAccessService();
	    
	    if (accessService == null) {
	        return null;
	    }
	    
	    Domain domain = accessService.getDomainByCloudId(uid.getResourceId());
	    if (domain != null) {
	        // The found domain gets its id prefixed with the cloud id again, so the caller gets
	        // back an id in the form it passed in.
	        domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
	        domain.setCloudInfo(cloud.getCloudInfo());
	    }
	    return domain;
	}

	@Override
	public Domain getDefaultDomain() {
	    Map<String, Cloud> clouds = multiCloud.getClouds();
	    // Stops at the first cloud that has an access service, so a null domain from that cloud is
	    // returned without asking the other clouds.
	    for (Cloud cloud : clouds.values()) {
	        CloudAccessService accessService = cloud.getAccessService();
	        if (accessService != null)
	        {
	            Domain domain = accessService.getDefaultDomain();
	            if (domain != null) {
	                domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
	                domain.setCloudInfo(cloud.getCloudInfo());
	            }
	            return domain;
	        }
	    }
	    // Reached only when no cloud has an access service.
	    return null;
	}

    @Override
    public Domain getDomainByName(String domainName) {
        return null;
    }

    @Override
    public List<Domain> getDomains() {
        // Merges domains from all clouds with the same skip-and-log pattern as getProjects and
        // getUsers.
        List<Domain> allDomains = new ArrayList<Domain>();
        for (Cloud cloud : multiCloud.getClouds().values()) {
            CloudAccessService accessService = cloud.getAccessService();

            if (accessService == null) {
                continue;
            }

            List<Domain> domains = new ArrayList<Domain>();

            try {
                domains = accessService.getDomains();
            } catch (CouldNotConnectToCloudException e) {
                Log.getInstance().fine("Cloud not connect to cloud " + cloud.getId() + " : " + e.getMessage());
                continue;
            } catch (BadCloudRequestException e) {
                Log.getInstance().fine("Bad request to cloud " + cloud.getId() + " : " + e.getMessage());
                continue;
            } catch (CloudException e) {
                Log.getInstance().fine("Invoke exception to cloud " + cloud.getId() + " : " + e.getMessage());
                continue;
            }

            // Each domain id is rewritten unconditionally, unlike the nested domain ids in
            // getProjects, which are checked for null first.
            for (Domain domain : domains) {
                // Add the cloud id and cloud info.
                domain.setCloudID(UnifiedId.build(cloud.getId(), domain.getCloudID()));
                domain.setCloudInfo(cloud.getCloudInfo());
                allDomains.add(domain);
            }
        } 

        return allDomains;
    }

    @Override
    public void updateLicenseKey(InputStream is) {
        // An empty cloud map is reported as CouldNotConnectToCloudException instead of returning
        // quietly.
        if (multiCloud.getClouds().size() == 0)
            throw new CouldNotConnectToCloudException();
        
        // Every cloud with an access service is called in turn; an exception from any cloud ends
        // the loop, and the clouds after it are not updated.
        for (Cloud cloud : multiCloud.getClouds().values()) {
            CloudAccessService accessService = cloud.getAccessService();
            if (accessService == null)
                continue;
            accessService.updateLicenseKey(is);
        }
    }

    @Override
    public List<String> getRegionList() {
        List<String> regionList = new ArrayList<String>();
        for (Cloud cloud : multiCloud.getClouds().values()) {
            CloudAccessService accessService = cloud.getAccessService();

            if (accessService == null) {
                continue;
            }

            // A failing cloud adds no regions but does not stop the rest; no continue is needed
            // because addAll is the only statement in the try.
            try {
                regionList.addAll(accessService.getRegionList());
            } catch (CouldNotConnectToCloudException e) {
                Log.getInstance().fine("Cloud not connect to cloud " + cloud.getId() + " : " + e.getMessage());
            } catch (BadCloudRequestException e) {
                Log.getInstance().fine("Bad request to cloud " + cloud.getId() + " : " + e.getMessage());
            } catch (CloudException e) {
                Log.getInstance().fine("Invoke exception to cloud " + cloud.getId() + " : " + e.getMessage());
            }
        }
        
        return regionList;
    }

    @Override
    public User login(String id, String password, String domain, String tenant) {
        // Clouds are tried in iteration order, and the next cloud is tried only after an
        // exception.
        for (Cloud cloud : multiCloud.getClouds().values()) {
            CloudAccessService accessService = cloud.getAccessService();

            if (accessService == null) {
                continue;
            }

            try {
                // Each cloud is given its own configured domain name and region from its cloud
                // info.
                User user = accessService.login(id, password, cloud.getCloudInfo().getDomainName(), cloud.getCloudInfo().getRegion());
                if (user != null) {
                    // Add the cloud id and cloud info.
                    user.setCloudId(UnifiedId.build(cloud.getId(), user.getCloudId()));
                    user.setCloudInfo(cloud.getCloudInfo());
                }
                // The first cloud that returns without throwing decides the result, even when it
                // returns null.
                return user;
            } catch (CouldNotConnectToCloudException e) {
                Log.getInstance().fine("Cloud not connect to cloud " + cloud.getId() + " : " + e.getMessage());
            } catch (BadCloudRequestException e) {
                Log.getInstance().fine("Bad request to cloud " + cloud.getId() + " : " + e.getMessage());
            } catch (CloudException e) {
                Log.getInstance().fine("Invoke exception to cloud " + cloud.getId() + " : " + e.getMessage());
            }
        }
        
        // Null when no cloud has an access service or every call threw.
        return null;
    }
    
}

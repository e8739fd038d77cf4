package com.ibm.cfs.core.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * A domain of the cloud: it groups users and projects and may be the default domain.
 */
public class Domain implements Resource, Comparable<Domain> {
	private String id;
	private String cloudID;
	private String name;
	private String description;
	private boolean enabled;
	private boolean defaultDomain;
	private CloudGroup cloudInfo;
	private List<User> users = new ArrayList<User>();
	private List<Project> projects = new ArrayList<Project>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the id of the domain in its cloud
	 */
	public String getCloudID() {
		return cloudID;
	}

	public void setCloudID(String cloudID) {
		this.cloudID = cloudID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isDefaultDomain() {
		return defaultDomain;
	}

	public void setDefaultDomain(boolean defaultDomain) {
		this.defaultDomain = defaultDomain;
	}

	public CloudGroup getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(CloudGroup cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	/**
	 * Returns the live list.
	 */
	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	/**
	 * Rejects a user already present by equals.
	 */
	public boolean addUser(User user) {
		if (users.contains(user))
			return false;
		return users.add(user);
	}

	/**
	 * Returns the live list.
	 */
	public List<Project> getProjects() {
		return projects;
	}

	public void setProjects(List<Project> projects) {
		this.projects = projects;
	}

	/**
	 * Rejects a project already present by equals.
	 */
	public boolean addProject(Project project) {
		if (projects.contains(project))
			return false;
		return projects.add(project);
	}

	@Override
	public String getResourceType() {
		return ResourceType.DOMAIN.toString();
	}

	@Override
	public String toString() {
		return "Domain [" + id + "] " + name + (defaultDomain ? " (default)" : "");
	}

	/**
	 * Domains sort by name, ignoring case.
	 */
	public int compareTo(Domain o) {
		return getName().compareToIgnoreCase(o.getName());
	}
}

/*
 * Holds the result of an authentication: token, service catalog, user, roles, a version string,
 * and a flag for access created with system credentials. Equality and hashing use only the token's
 * tenant id, the user's name and that flag. Two accesses with different tokens, catalogs or roles
 * therefore compare equal when those three values match.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.List;

public class Access extends OpenStackRESTResource {
	private  Token 				token 			= null;
	private  ServiceCatalog 	serviceCatalog 	= null;
	private  User 				user 			= null;
	private  boolean			systemUserAccess	= false;
	private  List<Role>			roles			= null;
	private String				version			= null;
	
	public Token getToken() {
		return token;
	}
	
	public void setToken(Token token) {
		this.token = token;
	}
	
	public ServiceCatalog getServiceCatalog() {
		return serviceCatalog;
	}
	
	public void setServiceCatalog(ServiceCatalog serviceCatalog) {
		this.serviceCatalog = serviceCatalog;
	}
	
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<Role> getRoles() {
		return roles;
	}

	public void setRoles(List<Role> roles) {
		this.roles = roles;
	}
	
	/**
	 * Indicates if the access was created with the system's credentials.
	 * 
	 * @return systemUserAccess
	 */
	public boolean isSystemUserAccess() {
		return systemUserAccess;
	}

	public void setSystemUserAccess(boolean systemUserAccess) {
		this.systemUserAccess = systemUserAccess;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// ignore serviceCatalog, roles, and version
		String tokenTenantId = null;
		String userName = null;
		// The tenant id stays null when there is no token or the token has no tenant, and then it
		// adds 0 to the hash.
		if( token != null && token.getTenant() != null) {
			tokenTenantId = token.getTenant().getId();
		}
		if( user != null ) {
			userName = user.getName();
		}
		// The hash is built from the same three derived values that equals compares, which keeps
		// the two methods consistent for hash-based collections.
		result = prime * result + ((tokenTenantId == null)? 0 : tokenTenantId.hashCode());
		result = prime * result + ((userName == null)? 0 : userName.hashCode());
		// The values 1231 and 1237 are the ones Boolean.hashCode uses for true and false.
		result = prime * result + (systemUserAccess ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Access other = (Access) obj;
		// ignore serviceCatalog, roles, and version
		String tokenTenantId = null;
		String userName = null;
		if( token != null && token.getTenant() != null) {
			tokenTenantId = token.getTenant().getId();
		}
		if( user != null ) {
			userName = user.getName();
		}
		String otherTokenTenantId = null;
		String otherUserName = null;
		// The other side goes through the same null-tolerant derivation, so a missing token or
		// user never throws here.
		if( other.token != null && other.token.getTenant() != null) {
			otherTokenTenantId = other.token.getTenant().getId();
		}
		if( other.user != null ) {
			otherUserName = other.user.getName();
		}
		
		// The comparison is null-safe: two accesses that both lack a token tenant id match on this
		// field.
		if (tokenTenantId == null) {
			if (otherTokenTenantId != null)
				return false;
		}
		else if (!tokenTenantId.equals(otherTokenTenantId))
			return false;
		if (userName == null) {
			if (otherUserName != null)
				return false;
		}
		else if (!userName.equals(otherUserName))
			return false;
		if (systemUserAccess != other.systemUserAccess)
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The output omits roles and version.
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("[Access\n");
		buffer.append(new StringBuilder( "token:" ).append( this.getToken() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "user:" ).append( this.getUser() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "isSystemUserAccess:" ).append( this.isSystemUserAccess() ).append( "\n" ).toString());
		buffer.append(new StringBuilder( "serviceCatalog:" ).append( this.getServiceCatalog() ).append( "]\n" ).toString());
		return buffer.toString();
	}
}

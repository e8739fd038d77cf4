/*
 * Builds the Keystone authentication body used to obtain a token. It uses the v2.0 shape when the
 * version equals "v2.0", ignoring case, and the v3 shape for any other version. The three
 * constructors differ in whether a tenant id is given and whether the identity and scope domains
 * differ. A tenant id feeds both tenantId for v2.0 and scopeProjectId for v3, and
 * createJSONRequest picks the v3 scope, if any, from whichever scope fields are set.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

public class TokenRequestFactory extends JSONRequestFactory {

    private static final String CLASS_NAME = TokenRequestFactory.class.getName();
    private String userName;
    private String password;
    private String tenantId;
    private String version;
    private String authMethod;
    
    /**
     * The identityDomain fields choose the domain in which the user name is resolved; the scope
     * fields choose what the v3 token is scoped to.
     */
    private String identityDomainName;
    private String identityDomainId;
    private String scopeDomainName;
    private String scopeDomainId;
    private String scopeProjectName;
    private String scopeProjectId;  

    /**
     * With no tenant id, a v3 body is scoped to the domain when domainName is not null, e.g.
     * domainName "d1" gives "scope":{"domain":{"name":"d1"}}.
     */
    public TokenRequestFactory( String userName, String password, String domainName,
    		String version, String authMethod) {
        this.userName = userName;
        this.password = password;
        this.tenantId = null;
        this.identityDomainName = domainName;
        this.scopeDomainName = domainName;
        this.version = version;
        this.authMethod = authMethod;
    }

    /**
     * One domain name serves as both user domain and scope domain. A non-null tenant id becomes
     * the v3 project scope by id, so the domain name then affects only the user's domain.
     */
    public TokenRequestFactory( String userName, String password, String tenantId,String domainName,
    		String version, String authMethod) {
        this.userName = userName;
        this.password = password;
        this.tenantId = tenantId;
        this.scopeProjectId = tenantId;
        this.identityDomainName = domainName;
        this.scopeDomainName = domainName;
        this.version = version;
        this.authMethod = authMethod;
    }
    
    /**
     * Lets the user's domain and the scope domain differ; a non-null tenant id again makes the v3
     * scope a project by id.
     */
    public TokenRequestFactory( String userName, String password, String tenantId,
    		String identityDomainName, String scopeDomainName, String version, String authMethod) {
        this.userName = userName;
        this.password = password;
        this.tenantId = tenantId;
        this.scopeProjectId = tenantId;
        this.identityDomainName = identityDomainName;
        this.scopeDomainName = scopeDomainName;
        this.version = version;
        this.authMethod = authMethod;
    }

    @Override
    public Request createJSONRequest() throws OpenStackClientException {
        JSONObject jsonRequest = new JSONObject();
        try
        {
        	// A null version throws NullPointerException here, and the catch block wraps it as
        	// OpenStackClientException.
        	if(this.version.equalsIgnoreCase("v2.0")){
        		 JSONObject jsonAuth = new JSONObject();
                 {
                     JSONObject jsonPasswordCredentials = new JSONObject();
                     jsonPasswordCredentials.put("username", userName);
                     // With a null password, passwordCredentials carries only the username.
                     if(password != null) {
                    	 jsonPasswordCredentials.put("password", password);
                     }
                     jsonAuth.put("passwordCredentials", jsonPasswordCredentials);
                 }
                 if (tenantId != null)
                 {
                 	jsonAuth.put("tenantId",
                 			tenantId);
                 }
                 jsonRequest.put("auth", jsonAuth);
        	} else {
        		 JSONObject jsonAuth = new JSONObject();
                 {
                     JSONObject jsonIdentity = new JSONObject();
                     {
                    	 JSONArray authMethodsJSONArray = new JSONArray();
                    	 // Any auth method other than "password" leaves the methods array empty,
                    	 // while the password block below is still added.
                    	 if("password".equals(this.authMethod)) {
                    		 authMethodsJSONArray.put(this.authMethod);
                    	 }
                    	 jsonIdentity.put("methods",authMethodsJSONArray);
                    	 JSONObject jsonPassword = new JSONObject();
                    	 {
	                    	 JSONObject jsonUser = new JSONObject();
	                    	 {
		                    	 jsonUser.put("name", userName);
		                    	 jsonUser.put("password", password);
		                    	 JSONObject jsonDomain = new JSONObject();
		                    	 {
		                    		 // The name wins over the id when both are set; with neither
		                    		 // set, the user gets an empty domain object.
		                    		 if(identityDomainName != null){
		                    			 jsonDomain.put("name", identityDomainName);
		                    		 }else if(identityDomainId != null){
		                    			 jsonDomain.put("id", identityDomainId);
		                    		 }  
		                    	 }
		                    	 jsonUser.put("domain", jsonDomain);
	                    	 }
	                         jsonPassword.put("user", jsonUser);
                    	 }	                    		 
	                     jsonIdentity.put("password", jsonPassword);
                     }
                     jsonAuth.put("identity", jsonIdentity);
                     // The scope key is left out only when all four scope fields are null, e.g.
                     // the first constructor called with a null domain name.
                     if(this.scopeDomainName != null || this.scopeDomainId != null
                    		 || this.scopeProjectId != null || this.scopeProjectName != null){
	                     JSONObject jsonScope = new JSONObject();
	                     {
	                    	 // Project scope is chosen when a project id is known, or a project
	                    	 // name plus a scope domain. For example, scopeProjectId "p1" gives
	                    	 // "scope":{"project":{"id":"p1"}}, and no scope domain is sent.
	                    	 if(this.scopeProjectId != null
	                    		|| (this.scopeProjectName != null 
	                    		&& (this.scopeDomainId != null || this.scopeDomainName != null ))){
	                    		 JSONObject jsonProject = new JSONObject();
	                    		 {
	                    			 if(this.scopeProjectId != null) {
	                    				 jsonProject.put("id",this.scopeProjectId);
	                    			 }else{
	                    				 jsonProject.put("name",this.scopeProjectName);
	                    				 JSONObject jsonScopeDomain = new JSONObject();
		                    			 {
		                    				 if(this.scopeDomainName != null){
		                    					 jsonScopeDomain.put("name", this.scopeDomainName);
				                    		 }else if(this.scopeDomainId != null){
				                    			 jsonScopeDomain.put("id", this.scopeDomainId);
				                    		 } 
		                    			 }
			                    		 jsonProject.put("domain", jsonScopeDomain);	                    				 
	                    			 }
	                    		 }
	                    		 jsonScope.put("project", jsonProject);
	                    	 }else{
	                    		 // Also reached when a project name is set without any scope
	                    		 // domain; the name is then dropped and the domain object here
	                    		 // stays empty.
	                    		 JSONObject jsonScopeDomain = new JSONObject();
                    			 {
                    				 if(this.scopeDomainName != null){
                    					 jsonScopeDomain.put("name", this.scopeDomainName);
		                    		 }else if(this.scopeDomainId != null){
		                    			 jsonScopeDomain.put("id", this.scopeDomainId);
		                    		 } 
                    			 }
                    			 jsonScope.put("domain", jsonScopeDomain);
	                    	 }  
	                     }	                     
	                     jsonAuth.put("scope", jsonScope);
                     }
                 }
                 jsonRequest.put("auth", jsonAuth);
        	}           
        }
        catch( Exception e )
        {
            super.processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
        }

        return new Request(jsonRequest.toString());
    }
}

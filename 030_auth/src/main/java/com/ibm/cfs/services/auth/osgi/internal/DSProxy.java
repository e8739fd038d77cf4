package com.ibm.cfs.services.auth.osgi.internal;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.DomainServices;
import com.ibm.cfs.app.services.DomainServicesFactory;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticatorFactory;
import com.ibm.cfs.app.services.TokenAuthenticator;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.persistence.factories.ProjectStoreFactory;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.auth.ApplicationAuthentication;
import com.ibm.cfs.services.auth.factories.impl.internal.KeystoneAuthenticationFactoryImpl;
import com.ibm.cfs.services.auth.factories.impl.internal.LDAPAuthenticationFactoryImpl;
import com.ibm.cfs.services.auth.factories.impl.internal.LoginServicesFactoryImpl;
import com.ibm.cfs.services.auth.factories.impl.internal.TokenAuthenticationFactoryImpl;
import com.ibm.cfs.services.auth.factories.impl.internal.UserPasswordAuthenticationFactoryImpl;
import com.ibm.cfs.services.auth.impl.internal.LDAPAuthenticatorImpl;
import com.ibm.cfs.services.auth.impl.internal.UserPasswordAuthenticatorImpl;
import com.ibm.cfs.util.Assertions;

import java.util.Locale;

/**
 * This class exists to be a buffer between our DS components and the persistence APIs.
 */
public class DSProxy {
  /**
   * These fields are static, so a value set through any instance is
   * seen by every caller.
   */
  private static UserStoreFactory userStores;
  private static UserServicesFactory userServices;
  private static DomainServicesFactory domainServicesFactory;
  private static ProjectStoreFactory projectStores;
  private static DSProxy instance;
  
  
  /**
   * Obtain the default instance of the proxy.
   * 
   * @return  The proxy instance.
   */
  public static DSProxy getInstance() {
    // Created on the first call; every later call returns that same instance.
    if(instance == null) {
      instance = new DSProxy();
    }
    
    return instance;
  }

  
  /**
   * Obtain the domain services for this user's current context.
   * 
   * @param currentContext  The user's current context.
   * 
   * @return  The requested domain services.
   */
  public DomainServices getDomainServices(CFSContext currentContext) {
	  // domainServicesFactory must have been set before this is called, because nothing here
	  // checks it.
	  return domainServicesFactory.newDomainServices(this.getContext(currentContext));
  }
  
  /**
   * Set the domain services factory.
   * 
   * @param domainServicesFactory  The domain services factory to set.
   */
  public void setDomainServicesFactory(DomainServicesFactory domainServicesFactory) {
	  DSProxy.domainServicesFactory = domainServicesFactory;
  }
  
  
  /**
   * A null context falls back to the shared SYSTEM_CONTEXT object. Its locale is then set to
   * English on that shared object, so later users of SYSTEM_CONTEXT see English too.
   */
  private CFSContext getContext(CFSContext currentContext) {
	    if(currentContext == null) {
	        // No context yet, switch to system
	    	currentContext = CFSContext.SYSTEM_CONTEXT;
	        // Default to English
	    	currentContext.setLocale(Locale.ENGLISH);
	    }
	    
	    return currentContext;
  }
  
  
  /**
   * Set the user store implementation. 
   * 
   * @param factory the factory to register.
   */
  public void setUserStores(final UserStoreFactory factory) {
    Assertions.assertNotNull(DSProxy.class, "user store factory", factory);
    userStores = factory;
  }
  
  /**
   * Retrieve the newly created user store implementation.
   * 
   * @return  The new user store instance.
   */
  public static UserStore getUserStore() {
    Assertions.Stateful.assertNotNull(DSProxy.class, "user store", userStores);
    return userStores.newUserStore();
  }
  
  /**
   * Set the project store implementation. 
   * 
   * @param factory the factory to register.
   */
  public void setProjectStores(final ProjectStoreFactory factory) {
    // Unlike the other setters, a null factory is accepted here. In that case getProjectStore()
    // fails its assertion.
    projectStores = factory;
  }
  
  
  /**
   * Retrieve the newly created project store implementation.
   * 
   * @return  The new project store instance.
   */
  public static ProjectStore getProjectStore() {
    Assertions.Stateful.assertNotNull(DSProxy.class, "project store", projectStores);
    return projectStores.newProjectStore();
  }
  
  
  /**
   * Set the user services factory implementation. 
   * 
   * @param factory  The factory to register.
   */
  public void setUserServices(final UserServicesFactory factory) {
    Assertions.assertNotNull(DSProxy.class, "user services factory", factory);
    userServices = factory;
  }
  
  
  /**
   * Obtain a user services instance for the system context. 
   * 
   * @return  The user services instance.
   */
  public static UserServices getUserServices() {
    Assertions.Stateful.assertNotNull(DSProxy.class, "user services", userServices);
    // Always uses the system context, whoever the caller is.
    return userServices.newUserServices(CFSContext.SYSTEM_CONTEXT);
  }
  
  
  /**
   * Obtain a user services instance for the given context. 
   * 
   * @param cfsContext  The user's context. 
   * @return  The user services instance.
   */
  public static UserServices getUserServices(final CFSContext cfsContext) {
    Assertions.Stateful.assertNotNull(DSProxy.class, "user services", userServices);
    return userServices.newUserServices(cfsContext);
  }
  
  
  /**
   * Create a new user password authenticator instance based on the user store already registered with this service.
   * 
   * @return  The newly created user password authentication implementation.
   * 
   * @throws AuthenticationException  Thrown if the authentication subsystem could not be set up properly.
   */
  public static UserPasswordAuthenticatorImpl getUserPasswordAuthenticator() throws AuthenticationException {
    Assertions.Stateful.assertNotNull(DSProxy.class, "user store", userStores);
    // The cast depends on newAuthenticator() returning a UserPasswordAuthenticatorImpl; any other
    // type fails with ClassCastException.
    return (UserPasswordAuthenticatorImpl) new UserPasswordAuthenticationFactoryImpl(userStores).newAuthenticator();
  }
  
  
  /**
   * Create a new LDAP authenticator instance based on the user store and user services already registered with this service. This method
   * is used to obtain the implementation when LDAP authentication is required.
   * 
   * @return  The newly created LDAP authentication implementation.
   * 
   * @throws AuthenticationException  Thrown if the authentication subsystem could not be set up properly.
   */
  public static LDAPAuthenticatorImpl getLDAPAuthenticator() throws AuthenticationException {
    Assertions.Stateful.assertNotNull(DSProxy.class, "user store", userStores);
    Assertions.Stateful.assertNotNull(DSProxy.class, "user services", userServices);
    
    return (LDAPAuthenticatorImpl) new LDAPAuthenticationFactoryImpl(userServices, userStores).newAuthenticator();
  }
  
  
  /**
   * Create a new token authenticator instance.
   * 
   * @return  A token authenticator.
   * 
   * @throws AuthenticationException  Thrown if the authentication subsystem could not be set up properly.
   */
  public static TokenAuthenticator getTokenAuthenticator() throws AuthenticationException {
    Assertions.Stateful.assertNotNull(DSProxy.class, "user services", userServices);

    // The factory takes user services through a setter rather than a constructor, so the setter
    // must run before newAuthenticator().
    TokenAuthenticationFactoryImpl factory = new TokenAuthenticationFactoryImpl();
    factory.setUserServices(userServices);
    
    return (TokenAuthenticator) factory.newAuthenticator();
  }
  
  
  /**
   * Register the authentication and login services for the configured login scheme.
   */
  public void activate() {
      // The chosen factory is reused below for the login service, so login always follows the same
      // scheme as authentication.
      PrincipalPasswordAuthenticatorFactory factory = null;
      // The scheme is read once per activation. A later change takes effect only on the next
      // activate().
      Authenticator.AuthenticationScheme scheme = ApplicationAuthentication.getLoginScheme();
      
      // Register the authentication service for the configured scheme.
      switch(scheme) {
        // The factories capture the store and service factories as they are now, so the setters
        // must have run before activate(). These registrations also require
        // AuthenticationBundleActivator to have started.
        case LDAP:
          factory = new LDAPAuthenticationFactoryImpl(userServices, userStores);
          AuthenticationBundleActivator.registerAuthenticationService(factory);
          break;
          
        case KEYSTONE:
          factory = new KeystoneAuthenticationFactoryImpl( domainServicesFactory, projectStores, userStores );
          
          AuthenticationBundleActivator.registerAuthenticationService(factory);
          break;
          
        // Any scheme other than LDAP or KEYSTONE falls back to user/password authentication
        // against the user store.
        default:
          factory = new UserPasswordAuthenticationFactoryImpl(userStores);
          AuthenticationBundleActivator.registerAuthenticationService(factory);
          break;            
      }
      
      // Registered after the authentication service and built on the same factory, so both
      // services share one scheme.
      AuthenticationBundleActivator.registerLoginService(new LoginServicesFactoryImpl(factory));      
  }
}

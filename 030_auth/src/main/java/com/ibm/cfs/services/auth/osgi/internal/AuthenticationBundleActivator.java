/*
 * Keeps a static record of each OSGi service registration made through the two static register
 * methods, so all can be withdrawn when the bundle stops. start stores the bundle context those
 * methods use, so they belong between start and stop; stop unregisters every recorded
 * registration, empties both lists and drops the context under the shared lock.
 */
package com.ibm.cfs.services.auth.osgi.internal;

import com.ibm.cfs.app.services.AuthenticationServicesFactory;
import com.ibm.cfs.app.services.LoginServicesFactory;
import com.ibm.cfs.util.Assertions;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * This bundle activator registers the various authentication factories with the OSGi registry.
 */
public class AuthenticationBundleActivator implements BundleActivator {
  /**
   * Static so registrations made by any caller, with no activator instance, are gathered for stop.
   */
  private static final List<ServiceRegistration<AuthenticationServicesFactory>> AUTH_SERVICES = new ArrayList<>(); 
  private static final List<ServiceRegistration<LoginServicesFactory>> LOGIN_SERVICES = new ArrayList<>();

  private static final Object LOCK = new Object();
  
  private static BundleContext context;

  
  
  
  /**
   * Register a new authentication factory service with the OSGi service registry.
   * 
   * @param instance  The service to register. 
   */
  public static void registerAuthenticationService(final AuthenticationServicesFactory instance) {
    Assertions.Stateful.assertNotNull(AuthenticationBundleActivator.class, "bundle context", context);
    Assertions.assertNotNull(AuthenticationBundleActivator.class, "authentication service factory", instance);
    
    synchronized(LOCK) {
      // Registers with no service properties; the returned registration is kept so stop can
      // withdraw it.
      AUTH_SERVICES.add(context.registerService(AuthenticationServicesFactory.class, instance, null));
    }
  }
  
  
  
  /**
   * Register a new login factory service with the OSGi service registry.
   * 
   * @param instance  The service to register. 
   */
  public static void registerLoginService(final LoginServicesFactory instance) {
    Assertions.Stateful.assertNotNull(AuthenticationBundleActivator.class, "bundle context", context);
    Assertions.assertNotNull(AuthenticationBundleActivator.class, "authentication service factory", instance);
    
    synchronized(LOCK) {
      LOGIN_SERVICES.add(context.registerService(LoginServicesFactory.class, instance, null));
    }
  }

  
  /**
   * {@inheritDoc}
   */
  @Override
  public void start(final BundleContext context) throws Exception {
    AuthenticationBundleActivator.context = context;
  }

  
  /**
   * {@inheritDoc}
   */
  @Override
  public void stop(final BundleContext context) throws Exception {
    // Holding the lock keeps a concurrent register call from changing a list while it is iterated
    // or cleared.
    synchronized(LOCK) {
      for(final ServiceRegistration<AuthenticationServicesFactory> service : AUTH_SERVICES) {
        service.unregister();
      }
      
      // Clearing keeps a later stop, after a restart, from unregistering these registrations
      // again.
      AUTH_SERVICES.clear();
      
      for(final ServiceRegistration<LoginServicesFactory> service : LOGIN_SERVICES) {
        service.unregister();
      }
      
      LOGIN_SERVICES.clear();
      
      // Nulled so register calls after stop fail the context check rather than use a stale
      // context.
      AuthenticationBundleActivator.context = null;
    }
  }

}

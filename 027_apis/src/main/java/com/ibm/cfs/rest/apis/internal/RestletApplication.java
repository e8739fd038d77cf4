package com.ibm.cfs.rest.apis.internal;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.rest.apis.RestApi;

import java.util.logging.Level;

import org.restlet.Context;
import org.restlet.ext.jaxrs.JaxRsApplication;

/**
 * The Application delegate which implements the actual REST interface for CFS.
 *
 */
public class RestletApplication extends JaxRsApplication
{
   /**
    * Shared by all instances and read only under the class lock; setJaxRsApi must run before any
    * instance is constructed, or the constructor throws.
    */
   private static RestApi api;
   
   public RestletApplication(Context context)
   {
      super(context);

      // Prevent Logging
      Context.getCurrentLogger().setLevel(Level.OFF);

      Authenticator authenticator;
      // Locking ensures that the JaxRsApplication class is not incorrectly
      //  initialized, and in a multi-threaded environment, that
      //  RestletGuard, when applicable, is properly set so that security
      //  has a chance of actually working.
      synchronized (RestletApplication.class) {
         if (api == null) {
            // This should never happen
            throw new IllegalStateException(Messages.getInstance().getString("illegal.state.exception.no.rest.api"));
         }
         add(api.getApi());
         authenticator = api.getAuthenticator();
      }

      // With no authenticator no guard is installed, so requests reach the API without HTTP Basic
      // checks.
      if (authenticator != null) {
         // User added security
         setGuard(new RestletGuard(context, authenticator));
      }
   }
   
   public static synchronized void setJaxRsApi(RestApi api) {
      RestletApplication.api = api;
   }
   public static synchronized void unsetJaxRsApi() {
      api = null;
   }
   
}

/*
 * Holds a DirectorClient for utility subclasses, which call validateDirector before each request
 * so a missing client fails early as an IllegalArgumentException.
 */
package com.ibm.cfs.director.base.client.util;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.internal.Messages;
import com.ibm.cfs.director.client.common.BrandingInfo;

/**
 * Superclass for the various utility classes.
 */
public abstract class AbstractDirectorClientUtils {

   /** reference to the director client */
   protected DirectorClient director;
   
   /**
    * A null client is accepted here; the failure comes only when validateDirector runs.
    */
   public AbstractDirectorClientUtils(DirectorClient directorClient) {
      director = directorClient;
   }
   
   /**
    * Quick sanity check.
    */
   protected void validateDirector() {
      if (director == null) {
         // The localized message includes the Director name from BrandingInfo.
         throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.director.client.null", 
               new Object[]{BrandingInfo.getInstance().getDirectorName()}));  //$NON-NLS-1$
      }
   }
}

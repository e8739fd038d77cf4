/*
 * Creates ImageLibraryServices from a context alone, declaring ImageLibraryException, or from a
 * context, a Cloud and a calculateUsingMax flag, declaring nothing.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.CFSContext;

public interface ImageLibraryServicesFactory
{
    public ImageLibraryServices newImageLibraryServices( CFSContext context )
    throws ImageLibraryException;
    
    public ImageLibraryServices newImageLibraryServices( CFSContext context, Cloud cloud, boolean calculateUsingMax );
}

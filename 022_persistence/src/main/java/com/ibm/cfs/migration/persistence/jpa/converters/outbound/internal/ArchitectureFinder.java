/*
 * Contract for turning a resource into its architecture name as text.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Resource;

public interface ArchitectureFinder {
    
    public String getArchitecture(Resource resource);

}

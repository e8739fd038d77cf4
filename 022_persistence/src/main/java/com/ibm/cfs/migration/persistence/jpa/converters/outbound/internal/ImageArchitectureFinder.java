/*
 * Derives an architecture name from an image's hypervisor string, mapping PowerVM to Power and KVM
 * or VMware to x86.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Deployable.Hypervisor;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.VirtualServer.Architecture;
import java.util.Objects;

public class ImageArchitectureFinder implements ArchitectureFinder {

    @Override
    public String getArchitecture(Resource resource) {
        // Returned unchanged for non-Image resources or a hypervisor matching none of the names
        // below.
        String architecture = Architecture.unknown.name();
        if (resource instanceof Image){
            // A null hypervisor becomes an empty string, which matches no branch, so the result
            // stays unknown.
            String hypervisor = Objects.toString(((Image) resource).getHypervisor(), "");
            if (hypervisor.equalsIgnoreCase(Hypervisor.PowerVM.name())){
                architecture = Architecture.Power.name();
            } else if (hypervisor.equalsIgnoreCase(Hypervisor.KVM.name())) {
                architecture = Architecture.x86.name();
            } else if (hypervisor.equalsIgnoreCase("VMware")) {
                architecture = Architecture.x86.name();
            }
        }
        return architecture;
    }

}

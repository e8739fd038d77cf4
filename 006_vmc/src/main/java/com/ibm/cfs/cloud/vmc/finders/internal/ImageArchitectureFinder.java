package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.vmc.internal.ArchitectureFinder;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.VirtualServer;
import java.util.Objects;

public class ImageArchitectureFinder implements ArchitectureFinder {
	
			
	@Override
	public String getArchitecture(Resource resource) {		
		// Resources that are not an Image, and hypervisors other than PowerVM or KVM, give
		// unknown. Matching ignores case. An image without a hypervisor gives unknown.
		String architecture = VirtualServer.Architecture.unknown.name();

		if (resource instanceof Image) {
			String hypervisor = Objects.toString(((Image) resource).getHypervisor(), "");		
		
			if (hypervisor.equalsIgnoreCase(Deployable.Hypervisor.PowerVM.name())) {
				architecture = VirtualServer.Architecture.Power.name();
			}
			else if (hypervisor.equalsIgnoreCase(Deployable.Hypervisor.KVM.name())) {
				architecture = VirtualServer.Architecture.x86.name();
			}
		}
		return architecture;
	}

}

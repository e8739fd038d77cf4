/*
 * Serializes a collection of deployment targets into one JSON string: a header with identifier
 * "id" and the total count, then a targets array with one object per resource in iteration order.
 * Each object carries the same fields as the single-target marshaller, localized with that
 * resource's own locale, except that virtualServers appears only when non-empty. Any exception
 * aborts the whole list and is wrapped as a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DeploymentTargetResource;
import com.ibm.cfs.api.resources.DeploymentTargetsResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.List;

public class DeploymentTargetsResourceMarshaller implements Marshaller<DeploymentTargetsResource> {

    @Override
    public String marshal(DeploymentTargetsResource targets) throws MarshallerException {
    	try {
			JSONObject jsonTargets = new JSONObject();
			jsonTargets.put("identifier", "id");
			// total is the number of resources, so three targets give 3. It matches the length of
			// targets because no resource is skipped in the loop.
			jsonTargets.put("total", targets.getResources().size());
			jsonTargets.put("targets", new JSONArray());
			
    		for (DeploymentTargetResource targetResource : targets.getResources()) {
    			DeploymentTarget target = targetResource.getBaseObject();
    			
    			JSONObject jsonTarget = new JSONObject(); 
    		
    			jsonTarget.put("id", target.getId());
    			jsonTarget.put("name", target.getName());
    			
    			// The locale is read per resource, so entries in one response can be localized
    			// differently when their resources carry different locales.
    			JSONObject jsonType = MarshallingUtils.getJsonForLocalizable(target.getType(), targetResource.getLocale());
    			jsonTarget.put("type", jsonType);
    		
    			jsonTarget.put("cloudGroupId", target.getCloudGroupId());
    			if(target.getParent() != null) {
    				jsonTarget.put("parent", target.getParent().getId());
    			}
    			// Written as the numeric getTime() value; the capacity figures below become
    			// strings through Float.toString, so 4 becomes "4.0".
    			jsonTarget.put("timestamp", target.getTimeStamp().getTime());
    			
    			jsonTarget.put("hypervisor", target.getHypervisorType());
    			jsonTarget.put("hypervisorVersion", target.getHypervisorVersion());
    			jsonTarget.put("architecture", target.getArchitecture());
    			
    			jsonTarget.put("totalCpu", Float.toString(target.getTotalCPU()));
    			jsonTarget.put("usedCpu", Float.toString(target.getUsedCPU()));
    			jsonTarget.put("totalMem", Float.toString(target.getTotalMEM()));
    			jsonTarget.put("usedMem", Float.toString(target.getUsedMEM()));
    			jsonTarget.put("totalDisk", Float.toString(target.getTotalDISK()));
    			jsonTarget.put("usedDisk", Float.toString(target.getUsedDISK()));
    			jsonTarget.put("physicalCpu", Float.toString(target.getPhysicalCPU()));
    			jsonTarget.put("physicalMem", Float.toString(target.getPhysicalMEM()));
    			jsonTarget.put("physicalDisk", Float.toString(target.getPhysicalDISK()));
    			
    			if(target.getState() != null){
    				JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(target.getState(), targetResource.getLocale());
    				jsonTarget.put("state", jsonState);
    			}
    			
    			jsonTarget.put("isDeployable", target.isDeployable());
    			
    			// children is always present, as an empty array when the target has no children.
    			jsonTarget.put("children", new JSONArray());
    			List<DeploymentTarget> childTargets = target.getChildrenList();       	
    			if(childTargets != null) {
	    			for(DeploymentTarget childTarget : childTargets) {
	    				jsonTarget.append("children", childTarget.getId());
	    			}
    			}
    			
    			List<String>  vsIds = target.getVirtualServers(); 
    			// virtualServers is omitted for a target whose list is null or empty, so a reader
    			// must treat a missing key as no servers.
    			if((vsIds != null) && (!vsIds.isEmpty())) {
    				jsonTarget.put("virtualServers", new JSONArray());
    				for(String vsId : vsIds) {
    					jsonTarget.append("virtualServers", vsId);
    				}
    			}
    			
    			jsonTargets.append("targets", jsonTarget);
    			
    		
    		}
    		return jsonTargets.toString();	
    		
    	} catch(Exception e) {
    		// Rethrown with the original message under the marshalling.error key.
    		throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
    	}
    	
    	
    }
}

package com.ibm.cfs.core.resources;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a registry for deployment target types.  
 * Deployment target types are registered here via {@link #register(DeploymentTargetType)}
 * and looked up by type name via {@link #valueOf(String)}.
 */
public class DeploymentTargetTypeLookup {
	

	private static final DeploymentTargetTypeLookup INSTANCE = new DeploymentTargetTypeLookup();
	private static final Map<String,DeploymentTargetType> TYPES = Collections.synchronizedMap(new HashMap<String,DeploymentTargetType>());
	
	private DeploymentTargetTypeLookup(){}
	
	public static DeploymentTargetTypeLookup getInstance(){
		return INSTANCE;
	}
	
	public void register(DeploymentTargetType type) {		
		TYPES.put(type.typeName(), type);
	}
	
	public void registerAll(Collection<? extends DeploymentTargetType> types){
		for (DeploymentTargetType t : types){
			register(t);
		}
	}

	public DeploymentTargetType valueOf(String name) {
		return TYPES.get(name);
	}
	
	public boolean validate(String type) {
		for (DeploymentTargetType regType : TYPES.values()){
			if( regType.name().equalsIgnoreCase(type)){
				return true;
			}
		}
		return false;
	}
	
}

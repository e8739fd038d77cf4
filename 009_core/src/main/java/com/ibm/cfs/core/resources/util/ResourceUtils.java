package com.ibm.cfs.core.resources.util;

import com.ibm.cfs.core.resources.Resource;

import java.util.List;

/**
 * This class contains a series of utility methods applied only to resource objects (e.g. 
 * objects of the derived classes of the {@link Resource} class).  
 */
public class ResourceUtils {
	
	/**
	 * Finds a resource by its id and given resource type.
	 * @param list the list of objects of the desired {@link Resource} derived type.
	 * @param id the id of the desired {@link Resource}
	 * @return an object (a sub class of Resource) with the given Id. If there is no resource with the given Id,
	 * null will be returned.
	 */
	public static <T extends Resource> T findResource(List<T> list, String id){
		
		// A null list or id returns null, the same as "not found".
		if(list == null || id == null) return null;
		
		T result = null;
		// The first match wins if IDs repeat. A null element in the list throws
		// NullPointerException when reached.
		for(T res : list){
			if( id.equals(res.getId())){
				result = res;
				break;
			}			
		}
		
		return result;
	}

}

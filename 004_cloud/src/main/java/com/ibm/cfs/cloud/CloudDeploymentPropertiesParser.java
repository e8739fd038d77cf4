package com.ibm.cfs.cloud;

import com.ibm.cfs.core.resources.Deployable;

/**
 * This interface allows to get information from Properties found in deployable
 * Calling a parser is needed to have different behaviors between the engines;
 */
public interface CloudDeploymentPropertiesParser {
	
	
	/**
	 * return the value of the double point multiplier following the total amount of CPU divided by the Cloud resources
	 * e.g. 3 return 3
	 * 	1.5 return 0.5
	 * @return cpu value
	 */
	public float getCpuNumber(Deployable deployable);
	
	/**
	 * return the ram value value defined in the CSK property for the deployable
	 * @param deployable for which the RAM needs to be computed
	 * @return ram value
	 */
	public float getMemSize(Deployable deployable);
	
	

}

/*
 * Turns a workload into a Deployment. The name and description are each sanitized and stored
 * twice, as the plain value and the cloud value. The suspend flag, priority and resilience flag
 * are copied, and the state is mapped from the workload's state id. Both private helpers are
 * called only from convert.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.vmc.client.resources.Workload;

public class WorkloadConverter implements Converter<Workload, Deployment> {

	/**
	 * Fetched once when the class loads. It is used only for the product short name in the
	 * unrecognized-state log.
	 */
	private static final ProductInfo PRODUCT = ProductInfo.getInstance();

	/**
	 * sanitize treats this, in any case, and the empty JSON text as no value.
	 */
	private static final String UNDEFINED = "UNDEFINED";
	private static final String EMPTY_JSON = "{}";

	/**
	 * State ids are held as text and compared in setDeploymentState with case ignored. Some ids
	 * share one deployment state, and the ids listed here are the only ones that avoid UNKNOWN.
	 */
	private static final String VMC_STATE_STARTING   = "3";
	private static final String VMC_STATE_STOPPING   = "4";
	private static final String VMC_STATE_STOPPED    = "5";
	private static final String VMC_STATE_STARTED    = "8";
	private static final String VMC_STATE_IN_ERROR   = "22";
	private static final String VMC_STATE_DEPLOYING  = "23";
	private static final String VMC_STATE_FAILED	 = "27";
	private static final String VMC_STATE_SUSPEND	 = "17";
	private static final String VMC_STATE_SUSPENDING = "16";
	
	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.vmc.io.internal.Converter#convert(java.lang.Object)
	 */
	public Deployment convert(Workload workload) {
		Deployment deployment = new Deployment();
		deployment.setCloudId(workload.getId());
		// Each setter sanitizes separately. For example, name "  web1 " gives "web1" for both name
		// and cloud name, while "{}" gives null for both.
		deployment.setName(sanitize(workload.getName()));
		deployment.setCloudName(sanitize(workload.getName()));
		deployment.setDescription(sanitize(workload.getDescription()));
		deployment.setCloudDescription(sanitize(workload.getDescription()));	
		deployment.setSuspendCapable(workload.isSuspendCapable());
		deployment.setPriority(workload.getPriority());
		deployment.setResilient(workload.isResilient());
		setDeploymentState(deployment, workload);

		return deployment;
	}

	// Returns the trimmed value, or null when it is empty, an empty JSON object or undefined
	private String sanitize(String value) {
		if (value != null) {
			// Trimming comes first, so "  {}  " and " undefined " also return null.
			value = value.trim();
			if (value.length() == 0) {
				return null;
			}
			if (value.equals(EMPTY_JSON)) {
				return null;
			}
			if (value.equalsIgnoreCase(UNDEFINED)) {
				return null;
			}
		}
		return value;
	}

	// Map cloud specific state ids onto CFS deployment states
	private static void setDeploymentState(Deployment deployment, Workload workload) {
		String stateIdStr = workload.getStateId();
		String stateStr = workload.getState();

		// A missing state text or state id gives UNKNOWN. Otherwise only the id
		// decides the state.
		if (stateStr == null || stateIdStr == null) {
			deployment.setState(Deployment.State.UNKNOWN);
			return;
		}
		else if (stateIdStr.equalsIgnoreCase(VMC_STATE_DEPLOYING)  ||
				 stateIdStr.equalsIgnoreCase(VMC_STATE_STARTING)) {
			deployment.setState(Deployment.State.EXECUTING);
		} 
		else if (stateIdStr.equalsIgnoreCase(VMC_STATE_STOPPED)) {
			deployment.setState(Deployment.State.STOPPED);
		} 
		else if (stateIdStr.equalsIgnoreCase(VMC_STATE_IN_ERROR)) {
			deployment.setState(Deployment.State.ERROR);
		}
		else if (stateIdStr.equalsIgnoreCase(VMC_STATE_FAILED)) {
			deployment.setState(Deployment.State.FAILED);
		}
		else if (stateIdStr.equalsIgnoreCase(VMC_STATE_STARTED) ||
				 stateIdStr.equalsIgnoreCase(VMC_STATE_STOPPING)) {
			deployment.setState(Deployment.State.OK);
		} 
		else if (stateIdStr.equalsIgnoreCase(VMC_STATE_SUSPEND)) {
			deployment.setState(Deployment.State.SUSPENDED);		
		}
		else if (stateIdStr.equalsIgnoreCase(VMC_STATE_SUSPENDING)) {
			deployment.setState(Deployment.State.SUSPENDING);		
		}
		else {
			// Ids such as "1" or "0" land here, although VirtualServerConverter maps them to ERROR
			// and UNKNOWN. The severe log names the state text, not the id.
			deployment.setState(Deployment.State.UNKNOWN);
		    Log.getInstance().severe(Messages.getInstance().getDetailedMessage("log.severe.workloadconverter.unrecognized.workload.state", //$NON-NLS-1$
		    		    new Object[]{stateStr, PRODUCT.getShortname(), BrandingInfo.getInstance().getVMControlName()}));
		}
	}
}

/*
 * Converts a REST list of workloads into deployments in the same order. Each element is handed to
 * one WorkloadConverter held by the instance, and an empty list gives an empty list.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.resources.Workload;

import java.util.ArrayList;
import java.util.List;

public class WorkloadListConverter implements Converter<RESTResourceList<Workload>, List<Deployment>> {

	/**
	 * One instance serves every element, since WorkloadConverter has only static fields.
	 */
	private Converter<Workload, Deployment> converter = new WorkloadConverter();
	
	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.vmc.io.internal.Converter#convert(java.lang.Object)
	 */
	public List<Deployment> convert(RESTResourceList<Workload> workloads) {
		List<Deployment> deployments = new ArrayList<Deployment>(workloads.size());
		for (Workload workload : workloads) {
			deployments.add(converter.convert(workload));
		}
		return deployments;
	}
}

package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResourceList;

import java.util.Iterator;

/**
 * A list of workloads that also carries the URI of a candidate server.
 */
public class WorkloadList extends RESTResourceList<Workload> {

	private static final long serialVersionUID = 1L;
	private String candidateServerUri;

 
	public String getCandidateServerUri() {
		return candidateServerUri;
	}
	public void setCandidateServerUri(String candidateServerUri) {
		this.candidateServerUri = candidateServerUri;
	}
	
	/**
	 * Gets the workload with the given id from this list.
	 * @param id the workload id to match.
	 * @return the Workload object with the given id, or null if 
	 * the given id does not match any item in this list.
	 **/
	public Workload getWorkloadById(String id)
	{
		// Linear scan in list order, so the first match wins if ids repeat. A null argument
		// matches nothing and returns null. An item whose id is null throws NullPointerException.
		Iterator i = this.iterator();
		Workload wl;
		while ( i.hasNext() )
		{
			wl = (Workload) i.next();
			if ( wl.getId().equals(id) ) return wl;
		}
		return null;
	}
	
	
	public String toString()
	{
		String rep = "\n(WorkloadList\n";
		rep += "candidateServerUri:" + getCandidateServerUri() + "\n";
		// Nests the inherited list text inside this list's own parentheses.
		rep += "workloads:" + super.toString() + ")\n";
		return rep;
	}

}

/*
 * Wraps IPAddresses as IPAddressResources and reports a total that is never below the current list
 * size.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.IPAddress;

import java.util.Collection;
import java.util.List;

public class IPAddressesResource extends ResourceList<IPAddressResource> {

	private int total;
	
	public IPAddressesResource() {
	}
	
	public IPAddressesResource(Collection<IPAddress> baseList) {
		for (IPAddress ip: baseList)
			add(new IPAddressResource(ip));
		this.total = baseList.size();
	}
	
	/**
	 * A List argument selects this more specific overload over the Collection one; both fill the
	 * list the same way.
	 */
	public IPAddressesResource(List<IPAddress> baseList) {
		for (IPAddress ip: baseList)
			add(new IPAddressResource(ip));
		this.total = baseList.size();
	}
	
	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		int size = getResources().size();
		// A set total is used only when it is nonzero and at least the size; for example, total 50
		// with 10 entries gives 50, and total 5 gives 10.
		if ( total != 0 && total >= size )
			return total;
		return size;
	}
}

/*
 * Produces a charge for a product and a billable object.
 */
package com.ibm.cfs.core.resources.billing;

public interface Collector<T extends Billable>  {

	public Charge collect(CloudProduct product, T object);
}

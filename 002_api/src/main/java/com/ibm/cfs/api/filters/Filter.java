/*
 * Defines the contract for narrowing a list of resources by one criterion.
 */
package com.ibm.cfs.api.filters;

import java.util.List;

public interface Filter<T> {
	 public List<T> filter(List<T> resources);
}

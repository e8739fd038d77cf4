/*
 * Holds the settings of one paged list query: the window (start, count), sort order and field, an
 * optional time range, an enabled flag and value filters keyed by enum. The total starts at 0 and
 * is set afterwards with setTotal. The shorter constructors all delegate to the seven-argument one
 * with paging enabled and null times.
 */
package com.ibm.cfs.core.resources;

import java.util.HashMap;
import java.util.Map;

public class Pagination {
	public static final String ALL = "*";
	public static final String NULL = "";

	private final int start;
	private final int count;
	private int total;
	private boolean enabled;
	private final Enum<? extends Enum<?>> order;
	private final Enum<? extends Enum<?>> sortBy;
	private Map<Enum<? extends Enum<?>>, String> filters;
	private final Long startTime;
	private final Long endTime;

	public enum Order {
		ASC {
			public String toString() {
				return "ASC";
			}
		},
		DESC {
			public String toString() {
				return "DESC";
			}
		}
	}

	/**
	 * Paging is disabled here, with 20 items from 0, no sort and times of 0L rather than null.
	 */
	public Pagination() {
		start = 0;
		count = 20;
		total = 0;
		enabled = false;
		order = null;
		sortBy = null;
		startTime = 0L;
		endTime = 0L;
		filters = new HashMap<Enum<? extends Enum<?>>, String>();
	}

	public Pagination(int start, int count) {
		// Defaults to ascending order by deployment execution date.
		this(start, count, Order.ASC, Deployment.Attribute.EXECUTION_DATE, true, null, null);
	}

	public Pagination(int start, int count, Enum<? extends Enum<?>> order, Enum<? extends Enum<?>> sortBy) {
		this(start, count, order, sortBy, true, null, null);
	}

	public Pagination(int start, int count, Enum<? extends Enum<?>> order, Enum<? extends Enum<?>> sortBy,
			boolean enabled) {
		this(start, count, order, sortBy, enabled, null, null);
	}

	public static boolean isValid(int start, int count) {
		// The sum is taken as a long so it cannot wrap: start 2,147,483,000 plus count 1,000 gives
		// 2,147,484,000, which is at least Integer.MAX_VALUE, so the result is false.
		long sum = (long) start + count;
		if (start < 0 || count < 0 || sum >= Integer.MAX_VALUE) {
			return false;
		}
		return true;
	}

	public Pagination(int start, int count, Enum<? extends Enum<?>> order, Enum<? extends Enum<?>> sortBy,
			boolean enabled, Long startTime, Long endTime) {
		super();
		this.start = start;
		this.count = count;
		this.enabled = enabled;
		this.order = order;
		this.sortBy = sortBy;
		this.startTime = startTime;
		this.endTime = endTime;
		filters = new HashMap<Enum<? extends Enum<?>>, String>();
	}

	public int getStart() {
		return this.start;
	}

	public int getCount() {
		return this.count;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return this.total;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public Enum<? extends Enum<?>> getSortBy() {
		return this.sortBy;
	}

	public Enum<? extends Enum<?>> getOrder() {
		return this.order;
	}

	public Long getStartTime() {
		return startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	/**
	 * Returns the map itself, so changes made by a caller change this object's filters.
	 */
	public Map<Enum<? extends Enum<?>>, String> getFilters() {
		return filters;
	}

	public void addFilter(Enum<? extends Enum<?>> filter, String filterValue) {
		// Null values are dropped, and a repeated key replaces the earlier value.
		if (filterValue != null)
			filters.put(filter, filterValue);
	}

}

package com.ibm.cfs.core.resources;

/**
 * One group of a statistic: a value of the grouped attribute and how many resources have it.
 */
public class Stat {
	private String value;
	private int count;

	public Stat(String value, int count) {
		this.value = value;
		this.count = count;
	}

	public String getValue() {
		return value;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		return value + "=" + count;
	}
}

package com.ibm.cfs.core.resources;

/**
 * One labelled value of a StatsData; NaN stands for a value that is not available.
 */
public class StatsEntry {
	private String id;
	private String label;
	private Double value;

	public StatsEntry(String id, String label, Double value) {
		this.id = id;
		this.label = label;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return label + "=" + value;
	}
}

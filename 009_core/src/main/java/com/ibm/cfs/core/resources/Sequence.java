package com.ibm.cfs.core.resources;

/**
 * A named counter kept in the database, used to number resources of one type.
 */
public class Sequence {
	private String id;
	private String type;
	private Long counter;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getCounter() {
		return counter;
	}

	public void setCounter(Long counter) {
		this.counter = counter;
	}

	@Override
	public String toString() {
		return "Sequence [" + id + "] " + type + "=" + counter;
	}
}

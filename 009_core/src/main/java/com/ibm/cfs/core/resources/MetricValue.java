/*
 * Holds one metric entry: a metric name with either a text identifier or a numeric reading, plus
 * optional id, display name, type and architecture. equals and hashCode decide which entries
 * MetricInfo treats as duplicates in its list.
 */
package com.ibm.cfs.core.resources;

import java.util.Objects;

/**
 * Metric value of a {@link com.ibm.cfs.core.resources.Metric}.
 * 
 */
public class MetricValue implements Cloneable {

	private String id;
	private String displayName;
	private String type;
	
	private String metricName;
	private String identifierValue;
	/**
	 * Boxed, so a reading can be absent (null), unlike a primitive double.
	 */
	private Double resourceValue;
	private VirtualServer.Architecture architecture;

	public MetricValue() {
	}

	public MetricValue(String metricName, String identifierValue, Double resourceValue) {
		this();

		this.metricName = metricName;
		this.identifierValue = identifierValue;
		this.resourceValue = resourceValue;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	public void setArchitecture(VirtualServer.Architecture arch){
		this.architecture = arch;
	}
	
	public VirtualServer.Architecture getArchitecture(){
		return this.architecture;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public String getType(){
		return this.type;
	}
	
	public void setDisplayName(String name){
		this.displayName = name;
	}
	
	public String getDisplayName(){
		return this.displayName;
	}

	public String getMetricName() {
		return metricName;
	}

	public void setMetricName(String metricName) {
		this.metricName = metricName;
	}

	public String getIdentifierValue() {
		return identifierValue;
	}

	public void setIdentifierValue(String identifierValue) {
		this.identifierValue = identifierValue;
	}
	
	public Double getResourceValue() {
		return resourceValue;
	}

	public void setResourceValue(Double resourceValue) {
		this.resourceValue = resourceValue;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (o instanceof MetricValue) {
			MetricValue metricValue = (MetricValue) o;
			// Fields are checked in priority order: a non-null id on either side decides alone,
			// then a non-null metric name. Two entries with no id and metric name "CPU" are equal
			// even when their readings are 1.0 and 4.0.
			if (this.getId() != null || metricValue.getId() != null) {
				return Objects.equals(this.getId(), metricValue.getId());
			}
			if (this.getMetricName() != null || metricValue.getMetricName() != null) {
				return Objects.equals(this.getMetricName(), metricValue.getMetricName());
			}
			// Only when both ids and names are null do the contents count: identifier texts must
			// match, and the numeric readings are compared only when both texts are null.
			return Objects.equals(this.getIdentifierValue(), metricValue.getIdentifierValue())
					&& (this.getIdentifierValue() != null || Objects.equals(this.getResourceValue(), metricValue.getResourceValue()));
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = 17;	
		result = 31 * result + ((this.getId() == null) ? 1 : this.getId().hashCode());
		if (this.getId() != null) {
			return result;
		}
		result = 31 * result + ((this.getMetricName() == null) ? 1 : this.getMetricName().hashCode());
		if (this.getMetricName() != null) {
			return result;
		}
		// Uses the same priority as equals, so the reading is hashed only when id, metric name and
		// identifier text are all null.
		result = 31 * result + ((this.getIdentifierValue() == null) ? ((this.getResourceValue() == null) ? 1 : this.getResourceValue().hashCode()) : this.getIdentifierValue().hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		
		// Copies every field into a new instance; architecture and the strings are shared
		// references.
		MetricValue clonedMetricValue = new MetricValue();
		clonedMetricValue.setId(this.id);
		clonedMetricValue.setMetricName(this.metricName);
		clonedMetricValue.setIdentifierValue(this.identifierValue);
		clonedMetricValue.setResourceValue(this.resourceValue);
		clonedMetricValue.setArchitecture(this.architecture);
		clonedMetricValue.setDisplayName(this.displayName);
		clonedMetricValue.setType(this.type);
		
		return clonedMetricValue;
	}

}

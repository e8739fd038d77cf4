/*
 * Carries optional validation limits for a customization value: numeric min and max, length
 * bounds, and an increment with its type. Bounds are boxed Doubles, so null means no limit and
 * prints as "null". The increment fields stay as raw strings and are not parsed here.
 */
package com.ibm.cfs.director.vmc.client.resources;

public class CustomizationPropertyRules
{
	private Double min;
	private Double max;
	private Double minLen;
	private Double maxLen;
	private String incrementType;
	private String increment;
	
	public Double getMinLen() {
		return minLen;
	}
	public void setMinLen(Double minLen) {
		this.minLen = minLen;
	}
	public Double getMaxLen() {
		return maxLen;
	}
	public void setMaxLen(Double maxLen) {
		this.maxLen = maxLen;
	}
	public Double getMin() {
		return min;
	}
	public void setMin(Double min) {
		this.min = min;
	}
	public Double getMax() {
		return max;
	}
	public void setMax(Double max) {
		this.max = max;
	}
	
	public String getIncrementType()
    {
        return incrementType;
    }

    public void setIncrementType(String incrementType)
    {
        this.incrementType = incrementType;
    }

    public String getIncrement()
    {
        return increment;
    }

    public void setIncrement(String increment)
    {
        this.increment = increment;
    }

    /**
     * Always ends with a newline; CustomizationProperty.toString relies on this and adds no
     * newline of its own after the rules.
     */
    public String toString() {
		String rep = "(increment:" + getIncrement() + " ";
		rep += "incrementType:" + getIncrementType() + " ";
		rep += "maxLen:" + getMaxLen() + " ";
		rep += "minLen:" + getMinLen() + " ";
		rep += "max:" + getMax() + " ";
		rep += "min:" + getMin() + ")\n";
		return rep;	
	}   
}

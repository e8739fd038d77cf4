/*
 * Mutable holder for one license key's product, version, customer, validity window, duration, days
 * left and entitlement type. LicenseKeyMarshaller reads it to build the JSON form, and toString
 * prints the same fields for logging. Both calendars are kept as given, so changing the Calendar
 * objects passed in also changes the key.
 */
package com.ibm.cfs.license.key;

import com.ibm.cfs.license.sam.vo.Entitlement;

import java.util.Calendar;

public class LicenseKey{

	private String productName;
	private String version;
	private String customerName;
	private Calendar startTime;
	private Calendar endTime;
	/**
	 * Used together with endTime and leftDays only for trial types. In all other cases the
	 * marshaller leaves these out.
	 */
	private int duration;
	private int leftDays;
    private Entitlement.Type type;
    
	public int getLeftDays() {
		return leftDays;
	}

	public void setLeftDays(int leftDays) {
		this.leftDays = leftDays;
	}

	public LicenseKey (String productName, String version, String customerName, Calendar startTime, Calendar endTime, int duration, Entitlement.Type type, int leftDays){
		this.productName = productName;
		this.version = version;
		this.customerName = customerName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.duration = duration;
		this.type = type;
		this.leftDays = leftDays;
	}
	
	/**
	 * Same as the full constructor, but leftDays keeps its default of 0 until setLeftDays is
	 * called.
	 */
	public LicenseKey (String productName, String version, String customerName, Calendar startTime, Calendar endTime, int duration, Entitlement.Type type){
		this.productName = productName;
		this.version = version;
		this.customerName = customerName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.duration = duration;
		this.type = type;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Entitlement.Type getType() {
		return type;
	}

	public void setType(Entitlement.Type type) {
		this.type = type;
	}

	@Override
	public String toString(){
		// Both getStartTime and getEndTime are read through getTime here, so a key with either
		// calendar null throws NullPointerException instead of producing text. This holds even for
		// non-trial keys, whose end time the marshaller never reads.
		String lk = new StringBuilder("productName:").append(productName).append(" version:").append(version)
				.append(" type:").append(getType())
				.append(" duration:").append(getDuration())
				.append(" start:").append(LicenseKeyUtil.getFormatedDate(getStartTime().getTime()))
				.append(" end:").append(LicenseKeyUtil.getFormatedDate(getEndTime().getTime()))
				.append(" leftDays:").append(getLeftDays())
				.append(" customerName:").append(getCustomerName())
				.toString();
		return lk;
	}
}

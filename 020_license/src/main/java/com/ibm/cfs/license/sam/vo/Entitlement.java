/*
 * Immutable value object for one product entitlement: product, version, validity window, trial
 * duration, a numeric type code and customer name. The type code drives both isTrialmode and
 * getType. isEntitled compares the current time with the start and expiry dates.
 */
package com.ibm.cfs.license.sam.vo;

import java.util.Calendar;

public class Entitlement {

	public static enum Type {
		PERMANENT, TRIAL_MODE_DURATION, TRIAL_MODE_EXPIRITION_DATE
	};

	private final static int DURATION_UNLIMITED = -1;

	private String product;
	private String version;
	private Calendar startDate;
	private Calendar expiredDate;
	/**
	 * -1 means no duration limit; the constructor always overwrites this default.
	 */
	private int duration = DURATION_UNLIMITED;
	private int type;
	private String customerName;

	public Entitlement(String product, String version, Calendar startDate, Calendar expiredDate, int duration,
			int type, String customerName) {
		this.product = product;
		this.version = version;
		this.startDate = startDate;
		this.expiredDate = expiredDate;
		this.duration = duration;
		this.type = type;
		this.customerName = customerName;
	}

	public int getDuration() {
		return duration;
	}

	public String getProduct() {
		return product;
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public Calendar getExpiredDate() {
		return expiredDate;
	}

	public String getVersion() {
		return version;
	}

	public boolean isEntitled() {
		final Calendar today = Calendar.getInstance();
		// True when now lies within the window, with both ends inclusive.
		return !(today.before(startDate) || today.after(expiredDate));
	}

	public boolean isTrialmode() {
		// Every code other than 1 counts as trial mode.
		return !(type == 1);
	}

	public Type getType() {
		// Code 1 maps to PERMANENT and 2 to TRIAL_MODE_DURATION; any other value, such as 0 or 3,
		// maps to TRIAL_MODE_EXPIRITION_DATE.
		return type == 1 ? Type.PERMANENT
				: (type == 2 ? Type.TRIAL_MODE_DURATION
						: Type.TRIAL_MODE_EXPIRITION_DATE);
	}

	public String getCustomerName() {
		return customerName;
	}
}

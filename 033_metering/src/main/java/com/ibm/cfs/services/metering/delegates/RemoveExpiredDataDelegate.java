/*
 * Declares one callback for removing expired metrics, taking a Date argument.
 */
package com.ibm.cfs.services.metering.delegates;

import java.util.Date;

public interface RemoveExpiredDataDelegate {
	void removeExpiredMetrics(Date date);
}

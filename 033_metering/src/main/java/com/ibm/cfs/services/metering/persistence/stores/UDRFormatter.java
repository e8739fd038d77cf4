/*
 * Contract for turning one UDRData record into its text form.
 */
package com.ibm.cfs.services.metering.persistence.stores;

public interface UDRFormatter {

    public String format(UDRData udrData);
}

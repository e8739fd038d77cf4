package com.ibm.cfs.cloud;

import com.ibm.cfs.core.resources.CloudConfiguration;

import java.util.Locale;

/**
 * Outcome of a ping or test: the resulting cloud state, plus a status message localized on request
 * that falls back to English.
 */
public interface PingResults {

	/**
	 *
	 * @return the state of the cloud
	 */
	CloudConfiguration.CloudState getCloudState();
	
	/**
	 * Returns the cloud status message appropriate for the locale.
	 * @param inputLocale - A Locale instance representing the locale whose 
	 * error message will be returned.  If the locale doesn't have a specific
	 * error message, the default English message will be returned.
	 * 
	 * @return a error message appropriate for the locale.
	 */
   public String getCloudStatus(Locale inputLocale);	
	
}

/*
 * Holds the outcome of one cloud ping as a state plus a message key and its replacement arguments.
 * The key is turned into text only when getCloudStatus is given a locale, so the same result can
 * be shown in any language later.
 */
package com.ibm.cfs.cloud.ds.internal;

import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

class LocalizablePingResults implements PingResults {

	private CloudConfiguration.CloudState state;
	private String statusKey;
	private LocalizedMessages messages;
	private Object[] replacements;
	
	public LocalizablePingResults(LocalizedMessages messages) {
		this.messages = messages;
	}
	
	@Override
	public CloudConfiguration.CloudState getCloudState() {
		return state;
	}
	public void setCloudState(CloudConfiguration.CloudState state){
		this.state = state;
	}

	@Override
	public String getCloudStatus(Locale locale) {
		return messages.getString(locale,statusKey,replacements);
	}
	public void setCloudStatusKey(String statusKey){
		// Passes along the replacement arguments already stored, so changing only the key keeps
		// the earlier arguments.
		setCloudStatusKey(statusKey, replacements);
	}
	public void setCloudStatusKey(String statusKey, Object... replacements){
		this.statusKey = statusKey;
		this.replacements = replacements;
	}
	@Override
	public String toString(){
		// Adds " - " and the default-locale status only when that status is non-null, so with no
		// text the result looks like "Cloud: OK".
		return new StringBuilder("Cloud: ").append(getCloudState()).append(getCloudStatus(Locale.getDefault()) == null ? "" : new StringBuilder(" - ").append(getCloudStatus(Locale.getDefault())).toString()).toString();
	}
}

/*
 * Holds a cloud state and an ordered list of message keys with their replacement arguments, and
 * turns them into text only when a locale is given. getCloudStatus looks up each stored key, in
 * order, through the LocalizedMessages given to the constructor and joins the results with
 * newlines. setCloudStatusKey replaces the list with a single entry, while addCloudStatusKey
 * appends one.
 */
package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Default implementation of {@link PingResults}
 */
class LocalizablePingResults implements PingResults {

	private  CloudConfiguration.CloudState state;
	private  LocalizedMessages messages;
	private  List<PingResultStatusMessage> statusMessages;
	
	public LocalizablePingResults(LocalizedMessages messages) {
		this.messages = messages;
		statusMessages = new ArrayList<PingResultStatusMessage>();
	}
	
	public  CloudConfiguration.CloudState getCloudState() {
		return state;
	}

	public  void setCloudState(CloudConfiguration.CloudState state) {
		this.state = state;
	}

	public  String getCloudStatus(Locale locale) {
		// With no stored keys this returns an empty string. With three keys it returns three lines
		// and no trailing newline.
		StringBuilder statusMessage = new StringBuilder("");
		Iterator<PingResultStatusMessage> messageIterator = statusMessages.iterator();
		while(messageIterator.hasNext()) {
			PingResultStatusMessage message = messageIterator.next();
			statusMessage.append(messages.getString(locale, message.getStatusKey(), message.getReplacements()));
			if (messageIterator.hasNext()) { 
				statusMessage.append("\n");
			}
		}
		return statusMessage.toString();
	}

	public  void setCloudStatusKey(String statusKey, Object... replacements) {
		// Clearing first makes the new key the only entry.
		statusMessages.clear();
		addCloudStatusKey(statusKey,replacements);
	}

	public  void addCloudStatusKey(String statusKey, Object... replacements) {
		statusMessages.add(new PingResultStatusMessage(statusKey, replacements));
	}

	@Override
	public String toString() { 
		// getCloudStatus always returns a string, so " - " is always appended. With nothing set
		// the text is "Cloud: null - ".
		return "Cloud: " + getCloudState() + (getCloudStatus(Locale.getDefault()) == null ? "" : " - " + getCloudStatus(Locale.getDefault()));
	}
	
	private static class PingResultStatusMessage { 
		private String statusKey;
		private Object[] replacements;
		/**
		 * The varargs array is kept as given and is read again on every getCloudStatus call.
		 */
		public PingResultStatusMessage(String statusKey, Object... replacements) { 
			this.statusKey = statusKey;
			this.replacements = replacements;
		}
		public String getStatusKey() { 
			return this.statusKey;
		}
		public Object[] getReplacements() {
			return this.replacements;
		}
	}
}

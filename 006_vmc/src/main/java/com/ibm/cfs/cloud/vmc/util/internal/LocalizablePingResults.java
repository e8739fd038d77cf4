/*
 * Collects a cloud state plus an ordered list of message keys with their replacement arguments,
 * and turns the keys into text only when a locale is supplied, so one result can be shown in any
 * language. setCloudStatusKey replaces the list with a single entry, while addCloudStatusKey
 * appends to it.
 */
package com.ibm.cfs.cloud.vmc.util.internal;

import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LocalizablePingResults implements PingResults {
	private CloudConfiguration.CloudState state;
	private LocalizedMessages messages;
	/**
	 * Holds keys and arguments, not resolved text; the lookup waits until getCloudStatus.
	 */
	private List<PingResultStatusMessage> statusMessages;
	
	public LocalizablePingResults(LocalizedMessages messages) {
		this.messages = messages;
		this.statusMessages = new ArrayList<PingResultStatusMessage>();
	}
	
	@Override
	public CloudConfiguration.CloudState getCloudState() {
		return state;
	}

	public void setCloudState(CloudConfiguration.CloudState state) {
		this.state = state;
	}
	
	@Override
	public String getCloudStatus(Locale locale) {
		// Puts a newline between resolved messages with none after the last; with no keys the
		// result is an empty string.
		StringBuilder statusMessage = new StringBuilder("");
		Iterator<PingResultStatusMessage> messageIterator = statusMessages.iterator();
		while (messageIterator.hasNext()) {
			PingResultStatusMessage message = messageIterator.next();
			statusMessage.append(messages.getString(locale, message.getStatusKey(), message.getReplacements()));
			if (messageIterator.hasNext()) {
				statusMessage.append("\n");
			}
		}
		return statusMessage.toString();
	}

	public void setCloudStatusKey(String statusKey, Object... replacements) {
		statusMessages.clear();
		addCloudStatusKey(statusKey, replacements);
	}
	
	public void addCloudStatusKey(String statusKey, Object... replacements) {
		statusMessages.add(new PingResultStatusMessage(statusKey, replacements));
	}
	
	@Override
	public String toString() {
		// Because getCloudStatus returns an empty string rather than null when no keys were added,
		// the text then ends in " - ".
		return "Cloud: " + getCloudState() +
				(getCloudStatus(Locale.getDefault()) == null ? "" : " - " + getCloudStatus(Locale.getDefault()));
	}

	private static class PingResultStatusMessage {
		private String statusKey;
		private Object[] replacements;
		public PingResultStatusMessage(String statusKey, Object... replacements) {
			this.statusKey = statusKey;
			this.replacements = replacements;
		}
		public String getStatusKey() {
			return statusKey;
		}
		public Object[] getReplacements() {
			return replacements;
		}
	}
}

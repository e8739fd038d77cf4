/*
 * Holds the outcome of a cloud ping as a state and an ordered list of message keys with
 * replacement values, kept unlocalized so the status text can be rendered later in any requested
 * locale. setCloudStatusKey replaces the list with one entry and addCloudStatusKey appends one;
 * getCloudStatus resolves each entry through the supplied messages and joins the results with
 * newlines.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class LocalizablePingResults implements PingResults {

    private CloudConfiguration.CloudState state;
    private LocalizedMessages messages;
    private List<PingResultStatusMessage> statusMessages;

    /**
     * Creates a new ping results using the given messages.
     * 
     * @param messages the messages used to localize the status keys
     */
    public LocalizablePingResults(LocalizedMessages messages) {
        this.messages = messages;
        statusMessages = new ArrayList<PingResultStatusMessage>();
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
        // Status text is rebuilt on each call, so changing the locale or adding keys later changes
        // the result.
        StringBuilder statusMessage = new StringBuilder("");

        Iterator<PingResultStatusMessage> messageIterator = statusMessages.iterator();

        while (messageIterator.hasNext()) {
            PingResultStatusMessage message = messageIterator.next();

            statusMessage.append(messages.getString(locale, message.getStatusKey(), message.getReplacements()));

            // Newlines go only between entries: two keys give "a\nb", one gives "a", and an empty
            // list gives "".
            if (messageIterator.hasNext()) {
                statusMessage.append("\n");
            }
        }

        return statusMessage.toString();
    }

    public void setCloudStatusKey(String statusKey, Object... replacements) {
        // Clearing first makes this a replace, in contrast to addCloudStatusKey, which keeps
        // earlier entries.
        statusMessages.clear();
        addCloudStatusKey(statusKey, replacements);
    }

    public void addCloudStatusKey(String statusKey, Object... replacements) {
        statusMessages.add(new PingResultStatusMessage(statusKey, replacements));
    }

    @Override
    public String toString() {
        // Uses the default locale; because getCloudStatus never returns null, the " - " separator
        // is always added, even after empty status text.
        return new StringBuilder("Cloud: ")
                                           .append(getCloudState())
                                           .append(getCloudStatus(Locale.getDefault()) == null ? "" : new StringBuilder(" - ").append(getCloudStatus(Locale.getDefault())).toString())
                                           .toString();

    }

    /**
     * Pairs a key with its replacement array so localization can be deferred until a locale is
     * known.
     */
    private static class PingResultStatusMessage {

        private String statusKey;
        private Object[] replacements;

        /**
         * Creates a new message key and optional replacements values.
         * 
         * @param statusKey
         * @param replacements
         */
        public PingResultStatusMessage(String statusKey, Object... replacements) {
            this.statusKey = statusKey;
            this.replacements = replacements;
        }

        /**
         * @return the statusKey
         */
        public String getStatusKey() {
            return statusKey;
        }

        /**
         * @return the replacements
         */
        public Object[] getReplacements() {
            return replacements;
        }
    }
}

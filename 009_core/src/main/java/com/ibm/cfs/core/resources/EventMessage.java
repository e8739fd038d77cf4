package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Class to hold a message resource workflow events
 */
public class EventMessage implements Comparable<EventMessage>, Identifiable {
    private final static String REPLACEMENTS_PATTERN = "\\{\\d+\\}"; //$NON-NLS-1$
    /**
     * Each "{n}" becomes "$" followed by the whole match, so "Deployed {0}" yields "Deployed
     * ${0}".
     */
    private final static String PREFIXED_REPLACEMENTS_PATTERN = "\\$$0"; //$NON-NLS-1$

    /**
     * All applicable attributes for a EventMessage resource
     */
    public enum Attribute {
        TIMESTAMP("timestamp"), ORIGINATOR("originator"), SEVERITY("severity"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        private String attribute;

        private Attribute(String attribute) {
            this.attribute = attribute;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString() {
            return this.attribute;
        }

    }

    public enum Severity implements Localizable {
        INFO("Info"), WARNING("Warning"), SEVERE("Severe"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        private String severity;

        /**
         * New enum value with specified string display value
         *
         * @param severity
         */
        private Severity(String severity) {
            this.severity = severity;
        }

        /**
         * Overridden toString method
         */
        @Override
        public String toString() {
            return this.severity;
        }

        /**
         * Localized string values
         */
        @Override
        public String toLocalizedString(Locale locale) {
            // The key is the enum's simple name and constant, for example "Severity.WARNING".
            String key = getClass().getSimpleName() + "." + name();
            return Messages.getInstance().getString(locale, key);
        }
    }

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    private String id;
    private Long timestamp;
    private String messageKey;
    private String originator;
    private Locale locale;
    private LocalizedMessages messages;
    private Severity severity;
    // Holds references to interested user ids
    private List<String> interestedPartiesIds;
    // Holds references to cloud resource
    private List<Resource> eventParticipants;

    public static final String EVERYBODY = "*"; //$NON-NLS-1$

    /**
     * Default Constructor for marshalling
     */
    public EventMessage() {
        // Both lists are created here and in the other constructor, so they are never null.
        this.interestedPartiesIds = new ArrayList<String>();
        this.eventParticipants = new ArrayList<Resource>();
    }

    /**
     * Default constructor for convenience. Automatically timestamps itself when created.
     * 
     * @param messageKey
     * @param interestedPartyIds
     */
    public EventMessage(String messageKey, String... interestedPartyIds) {
        this.messageKey = messageKey;
        this.timestamp = now();
        this.interestedPartiesIds = new ArrayList<String>();
        this.eventParticipants = new ArrayList<Resource>();
        if (interestedPartyIds != null) {
            addAllInterestedParties(interestedPartyIds);
        }

    }

    /**
     * Set localized message bundles associated with this event.
     * 
     * @param messages
     */
    public void setLocalizedMessages(LocalizedMessages messages) {
        // Null is rejected, so the shared fallback applies only while no bundle was ever set.
        if (messages == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.localized.messages")); //$NON-NLS-1$
        }
        this.messages = messages;
    }

    private LocalizedMessages getLocalizedMessages() {
        // Without a per-message bundle, lookups use the shared Messages instance.
        if (this.messages == null) {
            return Messages.getInstance();
        }
        return this.messages;
    }

    /**
     * Specify the locale for this event message
     * 
     * @param locale
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Retrieves the locale attribute on this message
     * 
     * @return locale
     */
    public Locale getLocale() {
        return this.locale;
    }

    /**
     * Set multiple eventResources resources
     * 
     * @param eventParticipants
     */
    public void addEventResources(Collection<Resource> eventParticipants) {
        this.eventParticipants.addAll(eventParticipants);
    }

    /**
     * Set the primary eventResource resources
     * 
     * @param participant
     */
    public void addEventResource(Resource participant) {
        this.eventParticipants.add(participant);
    }

    /**
     * Gets the list of eventParticipants resources for which this message applies
     * 
     * @return participants
     */
    public List<Resource> getEventParticipants() {
        // Returns the live list. Changes made by callers alter the placeholders that getMessage
        // fills in.
        return this.eventParticipants;
    }

    /**
     * Add multiple user ids to interested parties container
     * 
     * @param ids
     *            user ids
     */
    public void addAllInterestedParties(String... ids) {
        if (ids != null) {
            for (String id : ids) {
                addInterestedParty(id);
            }
        }

    }

    /**
     * Add multiple user ids to interested parties container
     * 
     * @param ids
     *            list of user ids
     */
    public void addAllInterestedParties(Collection<String> ids) {
        // Unlike the varargs overload, a null collection throws here.
        for (String id : ids) {
            addInterestedParty(id);
        }
    }

    /**
     * Add a user id to interested parties list
     * 
     * @param id
     *            user id
     * @return true if successful, otherwise false
     */
    public boolean addInterestedParty(String id) {
        // "*" replaces every other id. While it is present, later ids are not stored, yet the call
        // still returns true. A repeated id returns false. A null id throws NullPointerException
        // at the new String call.
        if (EVERYBODY.equals(id)) {
            this.interestedPartiesIds.clear();
            // will be added at the end, signifies removing others and adding only '*'
            return this.interestedPartiesIds.add(new String(id));
        }

        if (isInterestedParty(EVERYBODY)) {
            // list already contains
            return true;
        }

        // if we are here then we've handled the unusual case of EVERYBODY, therefore just check if id exists.
        if (isInterestedParty(id)) {
            return false;
        }

        return this.interestedPartiesIds.add(new String(id));
    }

    /**
     * Get whether or not the given user id is an interested party to this message event
     * 
     * @param id
     *            user id
     * @return true if given user is an interested party, false otherwise
     */
    public boolean isInterestedParty(String id) {
        String entity = findInterestedParty(id);
        if (entity != null) {
            return true;
        }

        return false;
    }

    /*
     * Returns interested entity by given id
     */
    private String findInterestedParty(String id) {
        for (String entity : interestedPartiesIds) {
            if (entity.equals(id)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Remove the user from interested parties
     * 
     * @param idToRemove
     *            user id
     * @return id of removed user if successful, null otherwise
     */
    public String removeInterestedParty(String idToRemove) {
        String entity = findInterestedParty(idToRemove);
        if (entity != null && interestedPartiesIds.remove(entity)) {
            return entity;
        }

        return null;
    }

    /**
     * Returns the message for this EventMessage instance.
     * 
     * @return message
     */
    public String getMessage() {
        // The participant at index i fills placeholder {i}, so the order of addition decides the
        // wording.
        String[] replacements = new String[this.eventParticipants.size()];
        for (int i = 0; i < replacements.length; i++) {
            replacements[i] = this.eventParticipants.get(i).getName();
        }

        return extractSeverity(getLocalizedMessages().getString(this.locale, this.messageKey, replacements));
    }

    /**
     * Returns raw message with unformatted replacements. The format of the replacements is changed from '{#}' to '$#'.
     * 
     * @return raw message with formatted replacements
     */
    public String getRawMessage() {
        final String unformattedMessage = getLocalizedMessages().getString(this.locale, this.messageKey);
        return extractSeverity(unformattedMessage.replaceAll(REPLACEMENTS_PATTERN, PREFIXED_REPLACEMENTS_PATTERN));
    }

    /**
     * Gets the messageKey for this instance
     * 
     * @return messageKey
     */
    public String getMessageKey() {
        return this.messageKey;
    }

    /**
     * Set the messageKey on this instance. Will also update timestamp as this becomes new information.
     * 
     * @param messageKey
     */
    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
        // Re-stamping moves this message in compareTo order.
        this.timestamp = now();
    }

    /**
     * Gets the timestamp for this instance
     * 
     * @return timestamp
     */
    public Long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Set the timestamp for this instance
     * 
     * @param timestamp
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Gets the list of current interested parties
     * 
     * @return interested parties
     */
    public List<String> getInterestedParties() {
        // Returns a copy, so callers cannot add ids around the "*" rule.
        List<String> ids = new ArrayList<String>();
        for (String id : this.interestedPartiesIds) {
            ids.add(id);
        }

        return ids;
    }

    /**
     * @return the originator
     */
    public String getOriginator() {
        return this.originator;
    }

    /**
     * @param originator
     *            the originator to set
     */
    public void setOriginator(String originator) {
        this.originator = originator;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(EventMessage event) {
        if (event == null) {
            throw new NullPointerException(MESSAGES.getString("illegal.argument.exception.null.compare")); //$NON-NLS-1$
        }
        // Ordered by timestamp. A null timestamp on either side throws NullPointerException.
        return this.timestamp.compareTo(event.getTimestamp());
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // getMessage resolves the localized text and, as a side effect, updates severity.
        StringBuilder str = new StringBuilder("EventMessage: " + getMessage() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        // plain toString, we want this to be simple.
        str.append("Timestamp: " + getTimestamp() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        str.append("Severity: " + getSeverity() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        String string = "Resources: "; //$NON-NLS-1$
        for (Resource resource : getEventParticipants()) {
            string += resource.toString();
        }
        str.append(string);
        return str.toString();
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Set the id of this message. A null value is allowed.
     * 
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    private Long now() {
        return new Date().getTime();
    }

    /**
     * Returns the localized message text, not an id.
     */
    @Override
    public String getName() {
        // yes we want the message
        return getMessage();
    }

    /**
     * severity is set only inside extractSeverity, so the lookup must run before it is read. If
     * the message carries no severity, the result is INFO.
     */
    public Severity getSeverity() {
        // getMessage will do severity extraction so call it even if
        // not using the return value.
        getMessage();
        if (this.severity == null) {
            this.severity = Severity.INFO;
        }
        return this.severity;
    }

    private String extractSeverity(String message) {
        if (message == null) {
            return null;
        }

        String severity;
        if (message.startsWith("CYX")) { //$NON-NLS-1$
            severity = message.substring(7, 8);
            if (severity.equals("I")) { //$NON-NLS-1$
                this.severity = Severity.INFO;
            } else if (severity.equals("W")) { //$NON-NLS-1$
                this.severity = Severity.WARNING;
            } else {
                this.severity = Severity.SEVERE;
            }
            return message.substring(message.indexOf(':') + 1).trim();
        } else {
            return message;
        }
    }

}

package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Identifiable;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.persistence.jpa.internal.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OrderColumn;

import org.apache.openjpa.persistence.jdbc.Index;

/**
 * The persisted version of an arbitrary system event represented as a message
 * from a specific originator.  The event message contains a list of participants
 * involved in the event and the identifiers of the parties interested in it.
 */
@Entity
public class EventMessageEntity implements Comparable<EventMessageEntity>, Identifiable {

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private String id;

    /** The timestamp of the event, refreshed whenever the message key is set */
    @Basic
    @Index
    private Long timestamp;

    /** A message key that constitutes the type of event */
    @Basic
    @Index
    private String messageKey;

    /** The identifier of the module posting the event */
    @Basic
    @Index
    private String originator;

    /** The severity of the event */
    @Basic
    @Index
    private String severity;

    /** The identifiers of the parties interested in this event */
    @ElementCollection
    @Column(length = 512)
    private List<String> interestedPartiesIds = new ArrayList<String>();

    /**
     * The order column keeps the participant list in the order it was added across reloads.
     */
    @OrderColumn
    @ManyToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private List<EventParticipantEntity> eventParticipants = new ArrayList<EventParticipantEntity>();

    public static final String EVERYBODY = "*";

    public void addEventResources(Collection<EventParticipantEntity> eventParticipants) {
        getEventParticipants().addAll(eventParticipants);
    }

    public void addEventResource(EventParticipantEntity participant) {
        getEventParticipants().add(participant);
    }

    public List<EventParticipantEntity> getEventParticipants() {
        return eventParticipants;
    }

    public void addAllInterestedParties(String...ids) {

        // A null array adds nothing.
        if (ids != null) {
            for (String id : ids) {
                addInterestedParty(id);
            }

        }

    }

    /**
     * Unlike the varargs overload, a null collection is not tolerated here.
     */
    @SuppressWarnings("null")
    public void addAllInterestedParties(Collection<String> ids) {
        for (String id : ids) {
            addInterestedParty(id);
        }
    }

    /**
     * "*" replaces every stored id and stands alone afterwards. Once it is present, further ids
     * are not stored but still report true. A duplicate id reports false.
     */
    public boolean addInterestedParty(String id) {
        if (EVERYBODY.equals(id)) {
            interestedPartiesIds.clear();
            return interestedPartiesIds.add(id);
        }
        
        if (isInterestedParty(EVERYBODY)) {
            return true;
        }

        if (isInterestedParty(id) == true) {
            return false;
        }

        return interestedPartiesIds.add(id);
    }

    public boolean isInterestedParty(String id) {
        if (interestedPartiesIds == null) {
            return false;
        }

        // Matching uses equals, so a null id matches a stored null.
        if (interestedPartiesIds.indexOf(id) != -1) {
            return true;
        } else {
            return false;
        }
    }

    public String getMessageKey() {
        return messageKey;
    }

    /**
     * This also stamps the current time, so call setTimestamp after it if an explicit time must be
     * kept.
     */
    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
        this.timestamp = now();
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * This is the stored list itself, so changes made through it bypass the "*" rules of
     * addInterestedParty.
     */
    public List<String> getInterestedParties() {
        return interestedPartiesIds;
    }

    public String getOriginator() {
        return originator;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    @Override
    public int compareTo(EventMessageEntity event) {
        if (event == null) {
            throw new NullPointerException(Messages.getInstance().getString("illegal.argument.null.compare.object"));
        }

        // Orders by timestamp, oldest first. Both messages need a timestamp set.
        return this.timestamp.compareTo(event.getTimestamp());
    }

    @Override
    public String toString() {
        String str = "EventMessageEntity: " + getMessageKey() + "\n";

        str += "Timestamp: " + getTimestamp() + "\n";

        str += "Resources: ";

        for (Resource resource : getEventParticipants()) {
            str += resource.toString();
        }

        return str;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Milliseconds since the epoch.
     */
    private Long now () {
        return (new Date()).getTime();
    }

    @Override
    public String getName()
    {
        return getMessageKey();
    }

    public void setSeverity(String severity)
    {
        this.severity = severity;        
    }

    public String getSeverity()
    {
        return severity;
    }

    @Override
    public int hashCode() {
        // does not redefine equals
        final int prime = 31;
        int result = 17;
        // The id must be null or numeric text, since Integer.valueOf parses it. For example, id
        // "42" gives 31*17+42 = 569, and a null id gives 31*17+1 = 528.
        result = prime * result + ((getId() == null) ? 1 : Integer.valueOf(getId()));
        return result;
    }
}

/*
 * Carries one occurrence of a system action: its source, the action, an optional caller context,
 * the creation time and a growing list of participant resources.
 */
package com.ibm.cfs.core.events;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * @param <S> The return type of the source of this event.
 */
public class Event<S> {

    private final S                           source;

    private final CFSContext                  context;

    private final List<Resource>              eventParticipants;

    /**
     * Set when the event is built; getDate hands out a clone so callers cannot shift this
     * timestamp.
     */
    private Date                              date = new Date();

    protected SystemAction action;

    public Event(S source, SystemAction action, CFSContext context) {
        this.source = source;
        this.context = context;
        eventParticipants = new ArrayList<Resource>();
        this.action = action;
    }

    public CFSContext getContext() {
        // A null context falls back to the shared unknown context, so callers never receive null
        // here.
        if (context == null) {
            // Doesn't report the actual actor...
            return CFSContext.UNKNOWN_CONTEXT;
        }
        return context;
    }

    public S getEventSource() {
        return source;
    }

    public Date getDate() {
        return (Date) date.clone();
    }

    public List<Resource> getEventParticipants() {
        // Read-only view; additions must go through addEventParticipant or addEventParticipants.
        return Collections.unmodifiableList(eventParticipants);
    }

    public void addEventParticipant(Resource eventParticipant) {
        eventParticipants.add(eventParticipant);
    }

    public void addEventParticipants(Resource... eventParticipants) {
        for (Resource participant : eventParticipants) {
            // Null entries are dropped here, while addEventParticipant itself stores whatever it
            // is given.
            if (participant != null) addEventParticipant(participant);
        }
    }

    public SystemAction getAction() {
        return action;
    }
}

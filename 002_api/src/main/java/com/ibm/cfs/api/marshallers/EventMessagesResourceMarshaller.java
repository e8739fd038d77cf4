/*
 * Serializes a collection of event messages into JSON with a string "total" and an "events" array.
 * Each entry carries the same fields as the single-event form plus "originator", and it holds its
 * own "resources" array of participants. Severities are localized with the collection's locale
 * rather than each event's, and any exception is wrapped in a MarshallerException keyed
 * "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.EventMessageResource;
import com.ibm.cfs.api.resources.EventMessagesResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class EventMessagesResourceMarshaller implements Marshaller<EventMessagesResource> {

    @Override
    public String marshal(EventMessagesResource events) throws MarshallerException {
        try {
            JSONObject eventsJSON = new JSONObject();
            // The total is stored as a string, so a total of 25 gives "25"; it comes from the
            // collection, not from counting the appended entries.
            eventsJSON.put("total", events.getTotal() + "");
            eventsJSON.put("events", new JSONArray());
            for (EventMessageResource eventResource : events.getResources()) {
                JSONObject eventJSON = new JSONObject();
                eventJSON.put("message", eventResource.getBaseObject().getRawMessage());
                eventJSON.put("timestamp", eventResource.getBaseObject().getTimestamp() + "");
                eventJSON.put("id", eventResource.getBaseObject().getId());
                eventJSON.put("originator", eventResource.getBaseObject().getOriginator());
                eventJSON.put("uri", eventResource.getUri());

                EventMessage.Severity severity = eventResource.getBaseObject().getSeverity();
                // The enclosing collection's locale is used, so every entry in one response is
                // localized the same way.
                Object severityJson = MarshallingUtils.getJsonForLocalizable(severity, events.getLocale());
                eventJSON.put("severity", severityJson);
                // The array is seeded empty for each event, so the nested appends add to this
                // event's list and an event without participants still shows an empty one.
                eventJSON.put("resources", new JSONArray());
                for (Resource messageResource : eventResource.getBaseObject().getEventParticipants()) {
                    JSONObject resourceJSON = new JSONObject();
                    resourceJSON.put("type", messageResource.getResourceType());
                    resourceJSON.put("name", messageResource.getName());
                    resourceJSON.put("id", messageResource.getId());
                    eventJSON.append("resources", resourceJSON);
                }
                eventsJSON.append("events", eventJSON);
            }
            return eventsJSON.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}

/*
 * Serializes a single event message into JSON with the raw message text, the timestamp as a
 * string, the id, the URI, a localized severity and a "resources" array. That array lists each
 * participating resource by type, name and id. Severity is localized with the resource's own
 * locale through MarshallingUtils, and any exception is wrapped in a MarshallerException keyed
 * "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.EventMessageResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class EventMessageResourceMarshaller implements Marshaller<EventMessageResource> {

    @Override
    public String marshal(EventMessageResource event) throws MarshallerException {
        try {
            JSONObject eventJSON = new JSONObject();
            eventJSON.put("message", event.getBaseObject().getRawMessage());
            // Concatenating with an empty string stores the timestamp as text, e.g. 1000 becomes
            // "1000".
            eventJSON.put("timestamp", event.getBaseObject().getTimestamp() + "");
            eventJSON.put("id", event.getBaseObject().getId());
            eventJSON.put("uri", event.getUri());

            EventMessage.Severity severity = event.getBaseObject().getSeverity();
            Object severityJson = MarshallingUtils.getJsonForLocalizable(severity, event.getLocale());
            eventJSON.put("severity", severityJson);
            // The empty array is put first so that an event with no participants still yields an
            // empty "resources" array.
            eventJSON.put("resources", new JSONArray());
            for (Resource eventResource : event.getBaseObject().getEventParticipants()) {
                JSONObject resourceJSON = new JSONObject();
                resourceJSON.put("type", eventResource.getResourceType());
                resourceJSON.put("name", eventResource.getName());
                resourceJSON.put("id", eventResource.getId());
                eventJSON.append("resources", resourceJSON);
            }
            return eventJSON.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}

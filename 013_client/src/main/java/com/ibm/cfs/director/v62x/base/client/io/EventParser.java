/*
 * Builds an Event from a Director response or from one JSON object, the form EventListParser uses
 * for each array element. parse copies the scalar event fields and reads the generated and
 * received times from the Date member of their nested objects, converting them to long. It
 * defaults RepeatCount to 1 and collects the EventDetails array through parseEventDetails.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.Event;
import com.ibm.cfs.director.base.client.resources.EventDetail;
import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.ArrayList;
import java.util.List;

public class EventParser extends AbstractParser<Event> {

    public EventParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    public EventParser(Response response) throws ParserException {
        super(response);
    }

    @Override
    public Event parse() throws ParserException {
        if (response == null && json == null) {
            return null;
        } else {
            Event event = new Event();
            event.setResponse(response);

            // A JSON-only parser has a null response and always reaches the field copying below.
            if (response != null && !response.isSuccessful()) {
                return event;
            }
            event.setId(getProperty("EventID"));
            event.setURI(getProperty("uri"));
            event.setSeverity(getProperty("Severity"));
            event.setText(getProperty("EventText"));
            event.setMode(getProperty("Mode"));
            event.setComponentType(getProperty("ComponentType"));
            event.setComponentCategory(getProperty("ComponentCategory"));
            event.setComponentInstance(getProperty("ComponentInstance"));
            event.setComponentCategoryLabel(getProperty("ComponentCategoryLabel"));
            event.setComponentTypeLabel(getProperty("ComponentTypeLabel"));
            event.setComponentInstanceLabel(getProperty("ComponentInstanceLabel"));
            event.setFlag(getProperty("Flag"));

            // getSingleValInObject reads Date inside the GeneratedDate object, and when it gives
            // null the generated date stays unset.
            String genDate = getSingleValInObject("GeneratedDate", "Date");

            if (genDate != null) {
                // Long.parseLong accepts only an integer string, so 123456 becomes 123456L. A
                // value such as 1.5 throws NumberFormatException out of parse, which is not a
                // ParserException.
                event.setGeneratedDate(Long.parseLong(genDate));
            }

            String recDate = getSingleValInObject("ReceivedDate", "Date");

            if (recDate != null) {
                event.setReceivedDate(Long.parseLong(recDate));
            }

            event.setConditionType(getProperty("ConditionType"));
            event.setConditionTypeLabel(getProperty("ConditionTypeLabel"));
            event.setConditionValue(getProperty("ConditionValue"));
            event.setConditionValueLabel(getProperty("ConditionValueLabel"));
            event.setSenderName(getProperty("SenderName"));
            event.setResourceOID(getProperty("ResourceOID"));
            // RepeatCount falls back to 1 through the optInt default, so an event without a count
            // counts as seen once.
            event.setRepeatCount(json.optInt("RepeatCount", 1));
            event.setEventDetails(parseEventDetails());

            return event;
        }
    }

    /**
     * Returns an empty list, not null, when EventDetails is absent. Elements that are not objects
     * are skipped, and each missing detail key leaves that field at the null default given to
     * optString.
     */
    private List<EventDetail> parseEventDetails() {
        JSONArray array = json.optJSONArray("EventDetails");
        List<EventDetail> eventDetails = new ArrayList<EventDetail>();

        if (array == null) {
            return eventDetails;
        }

        for (int i = 0; i < array.length(); ++i) {
            JSONObject jsonDetail = array.optJSONObject(i);

            if (jsonDetail != null) {
                EventDetail detail = new EventDetail();
                detail.setId(jsonDetail.optString("ID", null));
                detail.setLabel(jsonDetail.optString("Label", null));
                detail.setType(jsonDetail.optString("Type", null));
                detail.setValue(jsonDetail.optString("Value", null));
                eventDetails.add(detail);
            }
        }

        return eventDetails;
    }

}

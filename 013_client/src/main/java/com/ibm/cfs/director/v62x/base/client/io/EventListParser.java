/*
 * Turns a Director response into a RESTResourceList of Event objects. parse reads the events array
 * from the json field and runs an EventParser over each element as a JSON object, adding each
 * non-null Event in array order. The list carries the response, and a failed response returns it
 * empty before any JSON is read.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.Event;
import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * EventListParser takes a Response from a Director applaince and creates a
 * list of Event objects
 */
public class EventListParser extends AbstractListParser<RESTResourceList<Event>> {

    public EventListParser(Response response) throws ParserException {
        super(response);
    }

    public RESTResourceList<Event> parse() throws ParserException {
        // Only the response is checked, as this parser has no JSON constructor.
        if (response == null)
            return null;

        RESTResourceList<Event> events = new RESTResourceList<Event>();
        events.setResponse(response);

        if (!response.isSuccessful())
            return events;
        // A null from optJSONArray leaves the list empty.
        JSONArray array = json.optJSONArray("events");

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj;
                try {
                    obj = array.getJSONObject(i);
                } catch (JSONException e) {
                    // An element that is not a JSON object aborts the whole list, not just that
                    // event.
                    throw new ParserException(e, MESSAGES,
                                              "exception.parser",
                                              new Object[] { e.getMessage() });
                }
                EventParser parser = new EventParser(obj);
                Event event = parser.parse();

                if (event != null) {
                    events.add(event);
                }
            }
        }

        return events;
    }
}

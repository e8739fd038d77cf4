/*
 * Turns one JSON event text, given at construction, into a VMCJMSEventMessageBody. It reads the
 * top-level condition value, then copies each ID/Value pair from the event details array into the
 * body's detail map. Any JSON error becomes a ParserException that carries the raw text.
 */
package com.ibm.cfs.cloud.vmc.events.internal;

import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.io.Parser;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * This class parse the text message that is returned from VMControl.
 */
public class JMSEventMessageBodyParser implements Parser<VMCJMSEventMessageBody> {
	private String jsonString;
	
	public JMSEventMessageBodyParser(String jsonString) {
        this.jsonString = jsonString;
    }
	
	public VMCJMSEventMessageBody parse() throws ParserException {
        JSONObject jsonObj = null;
        VMCJMSEventMessageBody eventBody = new VMCJMSEventMessageBody();
        try {         
            jsonObj = new JSONObject(jsonString);
            // optString with a null default means a missing ConditionValue leaves the condition
            // null rather than failing.
            eventBody.setConditionValue(jsonObj.optString(JMSMessageConstants.CONDITION_VALUE, null));
            JSONArray eventDetails = jsonObj.optJSONArray(JMSMessageConstants.EVENT_DETAILS);
            
            // When EventDetails is absent or not an array, the result is a body with no details.
            if (eventDetails != null) {
                for (int i=0; i<eventDetails.length(); i++) {
                    // getJSONObject throws if an element is not an object, and that aborts the
                    // whole parse.
                    JSONObject eventDetail = eventDetails.getJSONObject(i);
                    String id = eventDetail.optString(JMSMessageConstants.EVENT_DETAIL_ID, null);
                    String value = eventDetail.optString(JMSMessageConstants.EVENT_DETAIL_VALUE, null);
                    // Entries without an ID are skipped, while a missing Value is stored as null.
                    // A repeated ID overwrites the earlier value.
                    if (id != null) {
                        eventBody.addEventDetail(id, value);
                    }
                    
                }
            }
        } catch (JSONException e) {
            // The message includes the original text so the bad payload shows up in the error.
            throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request", jsonString);
        }
        
        return eventBody;
    }
}

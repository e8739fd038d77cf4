/*
 * Contains two JSON parsers. The instance parse builds a VMCJMSMessageBody from the OID,
 * ObjectType and ChangedProperties fields of the text given at construction. The static parse
 * flattens any JSON object's top-level keys into a string map. Both turn malformed JSON into a
 * ParserException carrying the raw text, while missing fields fall back to null instead of
 * failing.
 */
package com.ibm.cfs.cloud.vmc.events.internal;

import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.io.Parser;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class parse the text message that is returned from VMControl.
 */
public class JMSMessageBodyParser implements Parser<VMCJMSMessageBody> {
    private String jsonString;

    public JMSMessageBodyParser(String jsonString) {
        this.jsonString = jsonString;
    }
    
    public VMCJMSMessageBody parse() throws ParserException {
        JSONObject jsonObj = null;
        try {         
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            // Only the JSON construction can fail here; the lookups after it use defaults.
            throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request", jsonString);
        }
        // These literal keys hold the same strings as JMSMessageConstants.OID, OBJECT_TYPE and
        // CHANGED_PROPERTIES.
        String oid = jsonObj.optString("OID", null);
        String objType = jsonObj.optString("ObjectType", null);
        JSONObject changedPropObj = jsonObj.optJSONObject("ChangedProperties");
        
        VMCJMSMessageBody jmsMsgBody = new VMCJMSMessageBody();
        jmsMsgBody.setOid(oid);
        jmsMsgBody.setObjType(objType);
        
        // When ChangedProperties is absent or not an object, the body keeps an empty map.
        if (changedPropObj != null) {
            Iterator<?> it = changedPropObj.keys();
            while (it.hasNext()) {
                // JSON object keys are strings, so this cast holds.
                String changedProp = (String) it.next();
                
                // Writes straight into the body's own map through its getter, storing each value
                // through optString with a null default.
                jmsMsgBody.getChangedPropMap().put(changedProp, changedPropObj.optString(changedProp, null));
            }
        }
        
        return jmsMsgBody;
    }
    
    /**
     * Used by VMCJMSImageMessageBody to read a JSON object nested as a string value. For example,
     * {"Date":"d"} gives a map of Date to "d".
     */
    public static Map<String, String> parse(String jsonString) throws ParserException {
        JSONObject jsonObj = null;
        try {         
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request", jsonString);
        }
        
        Map<String, String> map = new HashMap<String, String>();
        Iterator<?> it = jsonObj.keys();
        while (it.hasNext()) {
            String changedProp = (String) it.next();
            
            // Only top-level keys are copied; nested objects are kept as whatever optString
            // returns for them.
            map.put(changedProp, jsonObj.optString(changedProp, null));
        }
        
        return map;
    }
    
}

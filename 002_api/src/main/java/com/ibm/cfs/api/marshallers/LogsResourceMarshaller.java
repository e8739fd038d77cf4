package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.LogsResource;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Writes logs as JSON: {"uri": ..., "logs": text}.
 */
public class LogsResourceMarshaller implements Marshaller<LogsResource> {

    @Override
    public String marshal(LogsResource logs) throws MarshallerException {
        try {
            JSONObject json = new JSONObject();
            json.put("uri", logs.getUri());
            json.put("logs", logs.getBaseObject());
            return json.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", e.getMessage());
        }
    }
}

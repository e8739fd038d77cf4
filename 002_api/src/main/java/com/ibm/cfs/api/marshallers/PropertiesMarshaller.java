package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesMarshaller implements Marshaller<Properties> {

	/**
	 * Marshall the given properties into a JSON String representation
	 * 
	 * @param properties
	 *            The properties to marshall
	 * @return The JSON string representation of the properties
	 * @throws MarshallerException
	 */
	public String marshal(Properties properties) throws MarshallerException {
		Set<Map.Entry<Object, Object>> entries = properties.entrySet();

		try {
			JSONObject jsonProperties = new JSONObject();

			for (Map.Entry<Object, Object> entry : entries) {
				jsonProperties.put(entry.getKey()+"", entry.getValue()+"");
			}

			return jsonProperties.toString();
		} catch (JSONException e) {
			throw new MarshallerException(e, Messages.getInstance(),
					"marshalling.error", new Object[] {
							e.getMessage() });
		}
	}

}

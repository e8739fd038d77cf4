/*
 * Turns a stats resource into a JSON string holding its "uri" and a "stats" array, with one object
 * per entry in the order the entry iterator yields them. Any exception raised while building the
 * JSON is wrapped in a MarshallerException keyed "marshalling.error" and carrying the cause's
 * message. That includes a failure caused by a null resource or base object.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.StatsDataResource;
import com.ibm.cfs.core.resources.StatsData;
import com.ibm.cfs.core.resources.StatsEntry;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Iterator;

public class StatsDataResourceMarshaller implements Marshaller<StatsDataResource> {

	public StatsDataResourceMarshaller() {}
	
	@Override
	public String marshal(StatsDataResource resource) throws MarshallerException {
		
		try {
			StatsData statsData = resource.getBaseObject();
			
			JSONObject jsonObj = new JSONObject();
			
			jsonObj.put( "uri", resource.getUri() );
			
			JSONArray jsonStatsData = new JSONArray();
			jsonObj.put( "stats", jsonStatsData );
			Iterator<StatsEntry> it = statsData.iterator();
			while ( it.hasNext() )
			{
				StatsEntry entry = it.next();
				JSONObject jsonStatsEntry = new JSONObject();
				jsonStatsEntry.put( "id", entry.getId() );
				jsonStatsEntry.put( "label", entry.getLabel() );

				// A null value is still written as Double.NaN, so every entry keeps a "value" key.
				// A non-null value is written as its toString text, so a Double of 2.5 becomes the
				// string "2.5".
				if(entry.getValue() != null)
					jsonStatsEntry.put( "value", entry.getValue().toString() );
				else
					jsonStatsEntry.put( "value",  Double.NaN );
				
				jsonStatsData.put( jsonStatsEntry );
			}
			
			return jsonObj.toString();
			
		}  catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] {e.getMessage()});
		}
	}
}

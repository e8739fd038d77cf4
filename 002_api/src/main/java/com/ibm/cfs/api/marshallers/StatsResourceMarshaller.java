/*
 * Turns a grouped count result into JSON: the collection's grouping column names a deployment
 * attribute, and each stat becomes a value/count pair in the "stats" array. When grouping by
 * state, the raw value is replaced by a localized state object; any other attribute keeps its raw
 * value.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.StatResource;
import com.ibm.cfs.api.resources.StatsResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

public class StatsResourceMarshaller implements Marshaller<StatsResource> {

	@Override
	public String marshal(StatsResource stats) throws MarshallerException {

		// The catch takes any Exception, so a failed enum lookup for the group column or a state
		// value surfaces as a MarshallerException, the same as a JSON error.
		try {
			Locale locale = stats.getLocale();			
			JSONObject jsonStats = new JSONObject();
			
			//add uri
			jsonStats.put("uri", stats.getUri());
			
			//add groupby
			Deployment.Attribute groupByColumn = Deployment.Attribute.valueOf(stats.getGroupByColumn().toUpperCase());
			jsonStats.put("groupBy", groupByColumn);
			
			//add stats array
			jsonStats.put("stats", new JSONArray());
			for(StatResource stat : stats.getResources())
			{
				JSONObject jsonStat = new JSONObject();
				
				if(groupByColumn.equals(Deployment.Attribute.STATE))
				{
					// The raw value is upper-cased before lookup, the same way as the group
					// column, so "active" maps to ACTIVE; a name with no matching state makes
					// valueOf throw.
					Deployment.State stateValue = Deployment.State.valueOf(stat.getBaseObject().getValue().toUpperCase());
					JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(stateValue, locale);
					jsonStat.put("value", jsonState);
				}
				else
				{
					jsonStat.put("value", stat.getBaseObject().getValue());
				}
				
				jsonStat.put("count", stat.getBaseObject().getCount());
				jsonStats.append("stats", jsonStat);
			}
			
			return jsonStats.toString();
		} catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
	}
}

/*
 * Serializes a page of usage metric records into JSON: a "udrs" array built entry by entry by
 * getMetricInfoJSON, plus the collection's total and uri. Each entry carries the same fields
 * UDRResourceMarshaller writes for a single record, but its uri is derived from the collection uri
 * and the record id. The collection's locale is passed to every entry. Only JSON errors are
 * wrapped in a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.UDRResource;
import com.ibm.cfs.api.resources.UDRsResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

public class UDRsResourceMarshaller implements Marshaller<UDRsResource>
{
	private static final String SEPERATOR = "/";

	@Override
	public String marshal(final UDRsResource udrsResource) throws MarshallerException
	{
		try
		{
			final JSONObject jsonUDRs = new JSONObject();
			jsonUDRs.put("udrs", new JSONArray());
			for (final UDRResource udrResource : udrsResource.getResources())
			{
				jsonUDRs.append("udrs", getMetricInfoJSON(udrResource.getBaseObject(), udrsResource.getUri(),
						udrsResource.getLocale()));
			}
			// total is taken from getTotal(), not counted from the array built above.
			jsonUDRs.put("total", udrsResource.getTotal());
			jsonUDRs.put("uri", udrsResource.getUri());
			return jsonUDRs.toString();
		}
		catch (final JSONException e)
		{
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
	}

	/**
	 * Builds one record's JSON; the caller supplies the uri and locale because they come from the
	 * enclosing collection rather than the record.
	 */
	private JSONObject getMetricInfoJSON(final MetricInfo metricInfo, String uri, final Locale locale) throws JSONException
	{
		final JSONObject jsonUDR = new JSONObject();
		jsonUDR.put("id", metricInfo.getId());
		jsonUDR.put("cloudId", metricInfo.getCloudId());
		jsonUDR.put("cloudName", metricInfo.getCloudName());
		jsonUDR.put("cloudType", metricInfo.getCloudType());
		jsonUDR.put("globalObjectId", metricInfo.getGlobalObjectId());
		jsonUDR.put("objectId", metricInfo.getObjectId());
		jsonUDR.put("objectType", metricInfo.getObjectType());
		jsonUDR.put("meteringInterval", metricInfo.getMeteringInterval());
		jsonUDR.put("startTime", metricInfo.getStartDateTime().getTime());
		// A record with no end date gets the current time in milliseconds as endTime.
		if (metricInfo.getEndDateTime() != null) {
			jsonUDR.put("endTime", metricInfo.getEndDateTime().getTime());
		} else {
			jsonUDR.put("endTime", System.currentTimeMillis());			
		}
		// The object type picks the identifier helper: block storage, volume snapshot, or the
		// generic one for anything else.
		if (MetricInfo.ObjectType.STORAGE_BLOCK.equals(metricInfo.getObjectType())) {
			jsonUDR.put("identifierValues", MarshallingUtils
					.getVolumeMetricIdentifierValues(metricInfo.getMetricValues(), locale));
		} else if (MetricInfo.ObjectType.VOLUME_SNAPSHOT.equals(metricInfo.getObjectType())) {
			jsonUDR.put("identifierValues", MarshallingUtils
					.getVolumeSnapshotMetricIdentifierValues(metricInfo.getMetricValues(), locale));
		} else {
			jsonUDR.put("identifierValues",
					MarshallingUtils.getMetricIdentifierValues(metricInfo.getMetricValues(), locale));
		}
		jsonUDR.put("resourceValues", MarshallingUtils.getMetricResourceValues(metricInfo.getMetricValues()));
		jsonUDR.put("userId", metricInfo.getUserId() == null? "":metricInfo.getUserId());
		// The entry uri is the collection uri plus "/" plus the record id, e.g. "/udrs" and id 42
		// give "/udrs/42".
		jsonUDR.put("uri", uri + SEPERATOR + metricInfo.getId());
		return jsonUDR;
	}
}

/*
 * Serializes one usage metric record into JSON. Identity, cloud and object fields come from the
 * wrapped MetricInfo, followed by a time range, identifier and resource values, the user id and
 * the resource uri. Identifier values come from one of three MarshallingUtils helpers, chosen by
 * the record's object type and given the resource's locale. Only JSON errors are wrapped in a
 * MarshallerException; other exceptions propagate.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.UDRResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

public class UDRResourceMarshaller implements Marshaller<UDRResource>
{
	@Override
	public String marshal(final UDRResource udrResource) throws MarshallerException
	{
		final MetricInfo metricInfo = udrResource.getBaseObject();
		final Locale useLocale = udrResource.getLocale();
		
		try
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
			// startTime must be set, since getTime() is called on it without a null check.
			jsonUDR.put("startTime", metricInfo.getStartDateTime().getTime());
			// A record with no end date is given the current system time in milliseconds as its
			// endTime, so the key is always present.
			if (metricInfo.getEndDateTime() != null) {
				jsonUDR.put("endTime", metricInfo.getEndDateTime().getTime());
			} else {
				jsonUDR.put("endTime", System.currentTimeMillis());			
			}
			
			// Block storage and volume snapshot records get their own identifier helpers; every
			// other object type uses the generic one.
			if (MetricInfo.ObjectType.STORAGE_BLOCK.equals(metricInfo.getObjectType())) {
				jsonUDR.put("identifierValues",
						MarshallingUtils.getVolumeMetricIdentifierValues(metricInfo.getMetricValues(), useLocale));
			} else if (MetricInfo.ObjectType.VOLUME_SNAPSHOT.equals(metricInfo.getObjectType())) {
				jsonUDR.put("identifierValues",
						MarshallingUtils.getVolumeSnapshotMetricIdentifierValues(metricInfo.getMetricValues(), useLocale));
			} else {
				jsonUDR.put("identifierValues",
						MarshallingUtils.getMetricIdentifierValues(metricInfo.getMetricValues(), useLocale));
			}
			// Resource values are built without a locale, unlike the identifier values above.
			jsonUDR.put("resourceValues", MarshallingUtils.getMetricResourceValues(metricInfo.getMetricValues()));
			// A null user id is written as an empty string.
			jsonUDR.put("userId", metricInfo.getUserId() == null ? "" : metricInfo.getUserId());
			jsonUDR.put("uri", udrResource.getUri());
			return jsonUDR.toString();
		}
		catch (final JSONException e)
		{
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
	}
}

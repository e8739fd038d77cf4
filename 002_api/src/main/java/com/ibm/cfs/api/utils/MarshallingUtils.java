/*
 * Turns core resource data into JSON for API responses: localizable enums become id/label objects,
 * dates become text in one fixed pattern, and lists of metric values become flat objects keyed by
 * metric. The three identifier-value builders share one shape. They skip entries whose identifier
 * value is null, and they turn the STATE metric into a localized id/label object through
 * getJsonForLocalizable, using the status enum of their resource type. Other metrics go under
 * their Identifier name. Resource values are copied under the raw metric name without any enum
 * lookup.
 */
package com.ibm.cfs.api.utils;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.nls.Localizable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MarshallingUtils {

	/**
	 * Four-digit year, month and day with no separators, a space, then 24-hour time with seconds.
	 */
	private static final String PATTERN_DATE_TIME ="yyyyMMdd HH:mm:ss";

	/**
	 * The id is the enum constant name and the label is its text for the given locale. A null
	 * argument throws IllegalArgumentException with a localized message.
	 */
	public static JSONObject getJsonForLocalizable(Localizable localizable, Locale locale) throws JSONException {

		if(localizable == null)
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.null.jsonForLocalizable"));

		JSONObject nlsJson = new JSONObject();
		nlsJson.put("id", localizable.name());
		nlsJson.put("label", localizable.toLocalizedString(locale));

		return nlsJson;
	}

	/**
	 * A null date yields the string "0" rather than null. A new formatter is built on each call
	 * because SimpleDateFormat is not thread-safe, and it uses the JVM default time zone.
	 */
	public static String getDateTimeString (Date date) {

		if(date == null)
			return "0";

		DateFormat format = new SimpleDateFormat(PATTERN_DATE_TIME);
		return format.format(date);
	}

	/**
	 * A null list returns null and an empty list returns an empty object. Each metric name must be
	 * a MetricInfo.Identifier constant name, and a STATE value must name a VirtualServer.State
	 * constant, or valueOf throws IllegalArgumentException.
	 */
	public static JSONObject getMetricIdentifierValues(List<MetricValue> metricValues, Locale useLocale) throws JSONException{
		if (metricValues == null)
			return null;
		JSONObject jsonValues = new JSONObject();
		JSONObject jsonState = new JSONObject();

		for(MetricValue metricValue:metricValues) {
			if (metricValue.getIdentifierValue() != null) {// can be null
				if(MetricInfo.Identifier.valueOf(metricValue.getMetricName()).equals(MetricInfo.Identifier.STATE)) {
					jsonState = MarshallingUtils.getJsonForLocalizable(VirtualServer.State.valueOf(metricValue.getIdentifierValue()),useLocale);
					jsonValues.put("state",jsonState);
				}else {
					jsonValues.put(MetricInfo.Identifier.valueOf(metricValue.getMetricName()).toString(),metricValue.getIdentifierValue());
				}
			}
		}

		return jsonValues;
	}

	public static JSONObject getVolumeMetricIdentifierValues(List<MetricValue> metricValues, Locale useLocale) throws JSONException{
		if (metricValues == null)
			return null;
		JSONObject jsonValues = new JSONObject();
		JSONObject jsonState = new JSONObject();

		for(MetricValue metricValue:metricValues) {
			if (metricValue.getIdentifierValue() != null) {// can be null
				// The prefix test runs before valueOf, so names that only start with ATTACHMENTS
				// or METADATA never reach the enum lookup. They are stored under the whole name
				// lowercased; for example, METADATA_SIZE would become metadata_size.
				if(metricValue.getMetricName().startsWith(MetricInfo.Identifier.ATTACHMENTS.name()) || metricValue.getMetricName().startsWith(MetricInfo.Identifier.METADATA.name())) {
					jsonValues.put(metricValue.getMetricName().toLowerCase(),metricValue.getIdentifierValue());
				}else if(MetricInfo.Identifier.valueOf(metricValue.getMetricName()).equals(MetricInfo.Identifier.STATE)) {
					jsonState = MarshallingUtils.getJsonForLocalizable(Volume.VolumeStatus.valueOf(metricValue.getIdentifierValue()),useLocale);
					jsonValues.put("state",jsonState);
				}
				else {
					jsonValues.put(MetricInfo.Identifier.valueOf(metricValue.getMetricName()).toString(),metricValue.getIdentifierValue());
				}
			} 
		}

		return jsonValues;
	}

	/**
	 * Same rules as getMetricIdentifierValues, but a STATE value must name a
	 * VolumeSnapshot.SnapshotStatus constant.
	 */
	public static JSONObject getVolumeSnapshotMetricIdentifierValues(List<MetricValue> metricValues, Locale useLocale) throws JSONException{
		if (metricValues == null)
			return null;
		JSONObject jsonValues = new JSONObject();
		JSONObject jsonState = new JSONObject();

		for(MetricValue metricValue:metricValues) {
			if (metricValue.getIdentifierValue() != null) {// can be null
						if(MetricInfo.Identifier.valueOf(metricValue.getMetricName()).equals(MetricInfo.Identifier.STATE)) {
							jsonState = MarshallingUtils.getJsonForLocalizable(VolumeSnapshot.SnapshotStatus.valueOf(metricValue.getIdentifierValue()),useLocale);
							jsonValues.put("state",jsonState);
						}else {
							jsonValues.put(MetricInfo.Identifier.valueOf(metricValue.getMetricName()).toString(),metricValue.getIdentifierValue());
						}
					} 
			}

		return jsonValues;
	}
	
	/**
	 * Skips entries with a null resource value. Because no enum lookup is done here, any metric
	 * name is accepted as a key.
	 */
	public static JSONObject getMetricResourceValues(List<MetricValue> metricValues) throws JSONException{
		if (metricValues == null)
			return null;
		JSONObject jsonValues = new JSONObject();

		for(MetricValue metricValue:metricValues) {
			if (metricValue.getResourceValue() != null) {// can be null
				jsonValues.put(metricValue.getMetricName(), metricValue.getResourceValue());
			}
		}

		return jsonValues;

	}


}

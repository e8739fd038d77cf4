package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;

import java.util.Locale;
import java.util.Properties;

/**
 * One measured value of a deployment target, as reported by the cloud's metrics service.
 */
public class Metric {

	/**
	 * The resources that usage is metered for; the names are the keys of the metric values.
	 */
	public enum MetricsName implements Localizable {
		CPU,
		MEMORY,
		DISK,
		VOLUME_SIZE,
		SNAPSHOT_SIZE;

		@Override
		public String toString() {
			return toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {
			// Message key such as "MetricsName.CPU".
			String key = this.getClass().getSimpleName() + "." + name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	private String id;
	private String displayName;
	private String type;
	private String value;
	/** Milliseconds; -1 when the reported time could not be read. */
	private Long timestamp;
	private String duration;
	private String status;
	private Properties dataProperties;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Properties getDataProperties() {
		return dataProperties;
	}

	public void setDataProperties(Properties dataProperties) {
		this.dataProperties = dataProperties;
	}

	@Override
	public String toString() {
		return "Metric [" + id + "] " + type + "=" + value;
	}
}

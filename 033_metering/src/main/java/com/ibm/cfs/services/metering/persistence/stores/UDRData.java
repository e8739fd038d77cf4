/*
 * Abstract base for a usage record built on one MetricInfo. Subclasses build the resource and
 * identifier maps, using the protected lookups that scan the metric list by exact name, and the
 * base supplies accessor wrappers and date and time strings. format() passes the whole record to
 * whichever UDRFormatter is set. Both metricInfo and formatter must be assigned, typically by the
 * subclass constructor, before any getter or format() is called.
 */
package com.ibm.cfs.services.metering.persistence.stores;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

public abstract class UDRData implements Serializable {

    private static final long serialVersionUID = -8242182850170327194L;

    /**
     * toString gives the output label and name() gives the constant, which callers use as a
     * metric-name key; for example OBJECT_ID yields "Object_Id" and HOST_NAME yields
     * "os-vol-host-attr:host".
     */
    public enum Identifier {
        HYPERVISOR("Hypervisor"), ARCHITECTURE("Architecture_Type"), STATE("State"), USER_ID("User_Id"), GLOBAL_OBJECT_ID(
                "Global_Object_Id"), OBJECT_ID("Object_Id"), OBJECT_TYPE("Object_Type"), CLOUD_ID(
                "Cloud_Id"), CLOUD_NAME("Cloud_Name"), CLOUD_TYPE("Cloud_Type"), METERING_INTERVAL(
                "Metering_Interval"), WORKLOAD_ID("Workload_ID"), PROJECT_ID("Project_ID"), PROJECT_NAME(
                "Project_Name"), WORKLOAD_NAME("Workload_Name"), IP("IP"),VOLUME_TYPE(
                        "volume_type"), ATTACHMENTS("attachments"), AVAILABILITY_ZONE("availability_zone"), HOST_NAME(
                        "os-vol-host-attr:host"), SOURCE_VOL_ID("source_volid"), SNAPSHOT_ID(
                        "snapshotId"), VOLUME_ID("volume_id"), CREATED_AT("created_at"), METADATA("metadata"), DESC(
                        "description"), OBJECT_NAME("Object_Name");

        private String attribute;

        /**
         * Identifier Constructor
         * 
         * @param attribute
         */
        Identifier(String attribute) {
            this.attribute = attribute;
        }

        public String toString() {

            return attribute;
        }
    }

    /**
     * Labels used as keys of the resource maps; for example VOLUME_SIZE yields "Volume_Size".
     */
    public enum Resource {
        CPU("CPU"), MEM("Memory"), STORAGE("Storage"), VOLUME_SIZE("Volume_Size"), SNAPSHOT_SIZE(
                "Snapshot_Size");

        private String attribute;

        /**
         * Resource Constructor
         * 
         * @param attribute
         */
        Resource(String attribute) {
            this.attribute = attribute;
        }

        public String toString() {

            return attribute;
        }
    }

    /**
     * Each constant's toString gives its label; for example Z yields "System_z".
     */
    public enum ArchitectureType {

        POWER("Power"),

        X86("x86"),

        Z("System_z"),

        UNKNOWN("unknown");

        private String attribute;

        /**
         * ArchitectureType Constructor
         * 
         * @param attribute
         */
        ArchitectureType(String attribute) {
            this.attribute = attribute;
        }

        public String toString() {

            return attribute;
        }
    }

    /**
     * A single space, returned unchanged by getShiftcode.
     */
    protected static final String SHIFT_CODE = " ";

    protected static final String DEFAULT_USER_ID = "unknown";
    /**
     * Fallback text used when an identifier metric is absent or the metric list is null, and when
     * the user id is null.
     */
    protected static final String DEFAULT_NULL_IDENTIFY = "unknown";

    // format date
    protected static final String PATTERN_DATE = "yyyyMMdd";

    // format time
    protected static final String PATTERN_TIME = "HH:mm:ss";

    /**
     * Shared source read by every lookup and getter; subclasses assign it.
     */
    protected MetricInfo metricInfo;

    /**
     * Linear scan that returns the first metric whose name equals the key exactly. A null list or
     * no match gives NaN, so callers can tell a missing value from zero.
     */
    protected Double getResourcesFromStatsData(String key) {

        if (metricInfo.getMetricValues() == null)
            return Double.NaN;

        for (MetricValue metricValue : metricInfo.getMetricValues()) {
            if (metricValue.getMetricName().equals(key))
                return metricValue.getResourceValue();
        }

        return Double.NaN;

    }

    /**
     * Same scan as the resource lookup but returns the identifier value. Only a missing metric
     * becomes "unknown"; a matched metric's value is returned as it is.
     */
    protected String getIdentifiersFromStatsData(String key) {

        if (metricInfo.getMetricValues() == null)
            return DEFAULT_NULL_IDENTIFY;

        for (MetricValue metricValue : metricInfo.getMetricValues()) {
            if (metricValue.getMetricName().equals(key))
                return metricValue.getIdentifierValue();
        }

        return DEFAULT_NULL_IDENTIFY;

    }

    public abstract Map<String, Double> getResources();

    public abstract Map<String, String> getIdentifiers();

    public String getRecNo() {
        return metricInfo.getId();
    }

    public String getUserId() {
        // Only the user id has a null fallback here; the other getters return MetricInfo's values
        // directly.
        if (metricInfo.getUserId() == null)
            return DEFAULT_NULL_IDENTIFY;
        return metricInfo.getUserId();
    }

    public String getGlobalObjectId() {
        return metricInfo.getGlobalObjectId();
    }

    public String getObjectId() {
        return metricInfo.getObjectId();
    }

    public String getObjectType() {
        return metricInfo.getObjectType().toString();
    }

    public String getCloudId() {
        return metricInfo.getCloudId();
    }

    protected String getCloudName() {
        return metricInfo.getCloudName();
    }

    public String getCloudType() {
        return metricInfo.getCloudType();
    }

    /**
     * Builds a new SimpleDateFormat on each call, so no instance of that non-thread-safe class is
     * shared. Output uses the default time zone, as in "yyyyMMdd".
     */
    public String getStartDate() {
        DateFormat formatter = new SimpleDateFormat(PATTERN_DATE);
        return formatter.format(metricInfo.getStartDateTime());
    }

    public String getStartTime() {
        DateFormat formatter = new SimpleDateFormat(PATTERN_TIME);
        return formatter.format(metricInfo.getStartDateTime());
    }

    public String getEndDate() {
        DateFormat formatter = new SimpleDateFormat(PATTERN_DATE);
        return formatter.format(metricInfo.getEndDateTime());
    }

    public String getEndTime() {
        DateFormat formatter = new SimpleDateFormat(PATTERN_TIME);
        return formatter.format(metricInfo.getEndDateTime());
    }

    public int getMeteringInterval() {
        return metricInfo.getMeteringInterval();
    }

    public String getShiftcode() {
        return SHIFT_CODE;
    }

    /**
     * Starts null; format() needs one set first, either by a subclass constructor or by
     * setFormatter.
     */
    protected UDRFormatter formatter = null;

    public void setFormatter(UDRFormatter formatter) {
        this.formatter = formatter;
    }

    public String format() {
        return formatter.format(this);
    }
}

package com.ibm.cfs.services.metering;

import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.util.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for Resource Service.
 */
public class MeteringUtil {

    /**
     * UDR data file folder default value.
     */
    private final static String UDR_DATA_FILE_FOLDER_DEFAULT = FileUtils.getCFSHome()+"metricsdata"+File.separator;
    
    /**
     * metering data export interval property and its default value.
     */
    private static String METERING_DATA_INTERVAL = "com.ibm.cfs.metering.data.interval";
    /**
     * Export interval default, in minutes, used when the property is absent, unparseable or
     * negative.
     */
    private static int METERING_DATA_INTERVAL_DEFAULT = 1;
    
    //The system config setting metering interval
    private final static String METERING_INTERVAL_PROPERTY="com.ibm.cfs.metering.interval";
    /**
     * 24*60 = 1440 minutes, so metering runs once a day unless configured otherwise.
     */
    private final static int DEFAULT_METERING_INTERVAL=24*60;/*24 hours*/
    
    //The system config setting for metering data expired time
    private final static String METERING_DATA_EXPIRED_PROPERTY="com.ibm.cfs.metering.data.expired.days";
    /**
     * Counted in the unit from getExpiredTimeUnit(), so 370 means 370 minutes if the unit is
     * "min".
     */
    private final static int DEFAULT_METERING_DATA_EXPIRED_DAYS=370;/*days*/
    
    //The system config setting for metering data expired start time
    private final static String METERING_DATA_EXPIRED_START_TIME_HOUR="com.ibm.cfs.metering.data.expired.start.time";
    private final static int DEFAULT_METERING_DATA_EXPIRED_START_HOUR=2;/*The default expired start time is 2:00 AM*/
    
  //The system config setting for metering data expired interval unit
    private final static String METERING_DATA_EXPIRED_INTERVAL_UNIT="com.ibm.cfs.metering.data.expired.interval.unit";
    private final static String METERING_DATA_EXPIRED_UNIT_MINUTE="min";
    private final static String METERING_DATA_EXPIRED_UNIT_DAY="day";
    
    /**
     * The system config setting for folder path which the metrics data written into.
     */
    private final static String FOLDER_PATH_PROPERTY="com.ibm.cfs.metering.data.path";
    
    /**
     * The system config setting for metering Enabled.
     */
    private final static String METERING_ENABLED_PROPERTY="com.ibm.cfs.metering.enabled";
    
    /**
     * Returns the folder that metrics data is written to, creating it if needed; the result always
     * ends with a separator.
     */
    public static String getUDRDataFilePath() {
        String path = ConfigFileManager.getInstance().meteringConfig().getProperty(FOLDER_PATH_PROPERTY);
        if (path==null) {
            Log.getInstance().fine("Metrics data folder is not provided, will use default "+UDR_DATA_FILE_FOLDER_DEFAULT);
            path=UDR_DATA_FILE_FOLDER_DEFAULT;
        }
        File metricsFolder = new File(path);
        // A configured path that cannot be created, or that exists but is a file, is replaced by
        // the default folder.
        if ((!metricsFolder.exists() && !metricsFolder.mkdirs()) || !metricsFolder.isDirectory()) {
            Log.getInstance().fine("Metrics data folder is not provided, will use default "+UDR_DATA_FILE_FOLDER_DEFAULT);
            path=UDR_DATA_FILE_FOLDER_DEFAULT;
            new File(path).mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return path+File.separator;
    }
    
    /**
     * Get metering data export interval in minutes.
     * @return
     */
    public static int getMeteringExportInterval() {
    	return getInterval(METERING_DATA_INTERVAL, METERING_DATA_INTERVAL_DEFAULT);
    }
    
    /**
     * Get metering interval in minutes.
     * @return
     */
    public static int getMeteringInterval() {
        return getInterval(METERING_INTERVAL_PROPERTY, DEFAULT_METERING_INTERVAL);
    }
    
    /**
     * Reads an integer property and accepts zero and positive values. A missing, unparseable or
     * negative value gives the default: " 30 " gives 30, while "-5" or "abc" give defaultValue. No
     * upper bound is applied.
     */
    private static int getInterval(String propertyName, int defaultValue){
    	String intervalString = ConfigFileManager.getInstance().meteringConfig().getProperty(propertyName);
        if (intervalString==null) {
            return defaultValue;
        }
        int interval=-1;
        try{
            interval = Integer.parseInt(intervalString.trim());
            if (interval<0){
                interval = defaultValue;
            }
        }catch (Exception e){
            interval = defaultValue;
        }
        return interval;
    	
    }
    
    /**
     * When JVM property set to com.ibm.cfs.metering.enabled, system properties' value will be used.
     * Otherwise, default value is "true" and metering.properties' value will be used.
     * @return
     */
    public static boolean isMeteringEnabled() {
        boolean meteringEnabled;
        // The JVM system property takes precedence over metering.properties. Boolean.parseBoolean
        // treats any value except "true" (ignoring case) as false, so "yes" disables metering.
        String meteringEnabledString = System.getProperty(METERING_ENABLED_PROPERTY);
        if (meteringEnabledString!=null) {
            meteringEnabled = Boolean.parseBoolean(meteringEnabledString.trim());
        }
        else {
            meteringEnabledString =  ConfigFileManager.getInstance().meteringConfig().getProperty(METERING_ENABLED_PROPERTY,"true");
            meteringEnabled = Boolean.parseBoolean(meteringEnabledString.trim());
        }
        return meteringEnabled;
    }
    
    /**
     * Get metering expired data time, in the unit given by getExpiredTimeUnit().
     * @return
     */
    public static int getExpiredTime() {
        return getInterval(METERING_DATA_EXPIRED_PROPERTY, DEFAULT_METERING_DATA_EXPIRED_DAYS);
    }
    
    /**
     * Get expired start time. 0-24
     * @return
     */
    public static int getExpiredStartHour() {
        // Only negative values are replaced by the default; values above 24 are returned
        // unchanged.
        return getInterval(METERING_DATA_EXPIRED_START_TIME_HOUR, DEFAULT_METERING_DATA_EXPIRED_START_HOUR);
    }
    
    /**
     * Only "min" (ignoring case) selects minutes; a missing or any other value falls back to
     * "day".
     */
    public static String getExpiredTimeUnit(){
        String expiredTimeUnit = ConfigFileManager.getInstance().meteringConfig().getProperty(METERING_DATA_EXPIRED_INTERVAL_UNIT);
        if (METERING_DATA_EXPIRED_UNIT_MINUTE.equalsIgnoreCase(expiredTimeUnit)){
            return METERING_DATA_EXPIRED_UNIT_MINUTE;
        }
        else{
            return METERING_DATA_EXPIRED_UNIT_DAY;
        }
    }
    
    
    /**
     * We treat ResourceUsageValue in MetricValue as a List instead of a Set, not worry about duplicate values.
     * @param metricValue
     * @param cacheMetricValue
     * @return
     */
    public static boolean isMetricValueEqual(MetricValue metricValue, MetricValue cacheMetricValue)  {
        //Both IdentifierValue & ResourceUsageValue is null
        if (metricValue.getIdentifierValue()==null && metricValue.getResourceValue()==null){
            if (cacheMetricValue.getIdentifierValue()==null && cacheMetricValue.getResourceValue()==null)
                return true;
            else return false;
        }
        else if (metricValue.getIdentifierValue()==null){
            return cacheMetricValue.getIdentifierValue()==null && metricValue.getResourceValue().equals(cacheMetricValue.getResourceValue());
        }
        else if (metricValue.getResourceValue()==null){
            return cacheMetricValue.getResourceValue()==null && metricValue.getIdentifierValue().equals(cacheMetricValue.getIdentifierValue());
        }
        else{
            if (metricValue.getIdentifierValue().equals(cacheMetricValue.getIdentifierValue()) && 
                    metricValue.getResourceValue().equals(cacheMetricValue.getResourceValue()))
                return true;
        }
        return false;
    }
  
  /**
   * Check if incoming MetricInfo is same as the last status MetricInfo. If any MetricValue in the incoming MetricInfo has a different value compared to the last status
   * value, it will be considered as changed.
   * @param metricInfo
   * @param cacheMetricInfo
   * @return
   */
    public static boolean isMetricValuesEqual(MetricInfo metricInfo, MetricInfo cacheMetricInfo) {
        List<MetricValue> metricValues = metricInfo.getMetricValues();
        List<MetricValue> cacheMetricValues = cacheMetricInfo.getMetricValues();
        if (metricValues==null || cacheMetricValues==null) {
            return false;
        }
        if (metricValues.size() != cacheMetricValues.size()){
            return false;
        }
        for (MetricValue metricValue:metricValues) {
            MetricValue cacheMetricValue = getMetricValueFromList(metricValue.getMetricName(), cacheMetricValues);
            if (cacheMetricValue==null){
                return false;
            }
            boolean isEqual = isMetricValueEqual(metricValue, cacheMetricValue);
            //Any change of the MetricValue, we consider the MetricInfo has been changed. 
            if (!isEqual){
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Returns the first entry whose name equals id, or null if none does. Every entry must have a
     * non-null metric name.
     */
    public static MetricValue getMetricValueFromList(String id, List<MetricValue> metricValues){
        for (MetricValue metricValue: metricValues){
            if (metricValue.getMetricName().equals(id)){
                return metricValue;
            }
        }
        return null;
    }
}

/*
 * Trims metering history against a cutoff date. removeExpiredMetrics asks the store for expired
 * records and handles each by its end time. A record ending on or before the cutoff is deleted. A
 * record ending after it has its start moved up to the cutoff. An open record is split: the old
 * row is closed at the cutoff-to-now span, and the same object is then reused as a fresh open
 * record that replaces the cache entry. Both the server and volume caches are written to file
 * afterward.
 */
package com.ibm.cfs.services.metering.delegates.impl.internal;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.persistence.stores.MetricStore;
import com.ibm.cfs.services.metering.delegates.RemoveExpiredDataDelegate;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.persistence.cache.MetricCache;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class MeteringRemoveDelegate implements RemoveExpiredDataDelegate {

    private static final String CLASS_NAME = MeteringRemoveDelegate.class.getName();

    private Logger LOG = Log.getInstance();

    private MetricCache cache;
    private MetricCache volumeCache;
    private MetricStore metricStore;

    public MeteringRemoveDelegate(MetricStore metricStore) {
        this.cache = MetricCache.getInstance();
        this.volumeCache = MetricCache.getVolumeCacheInstance();
        this.metricStore = metricStore;
    }

    public void removeExpiredMetrics(Date expiredDate) {
        LOG.fine(new StringBuilder("---------------").append(CLASS_NAME)
                .append(" start removing expired metrics, the expired date for it is: ")
                .append(expiredDate).append("---------------").toString());
        List<MetricInfo> metrics = metricStore.getExpiredMetrics(expiredDate);
        for (MetricInfo metric : metrics) {
            // One timestamp is used as the old row's end and the new row's start, so the split
            // leaves no gap. updateOldMetricInDB must run first, because addNewMetric overwrites
            // the same object's ids and dates.
            if (metric.getEndDateTime() == null) {
                Date currentDate = new Date(System.currentTimeMillis());
                updateOldMetricInDB(metric, expiredDate, currentDate);
                addNewMetric(metric, currentDate);
            } else if (metric.getEndDateTime().compareTo(expiredDate) <= 0)
                removeExpiredMetricRecord(metric);
            else
                updateStartDateForOldMetric(metric, expiredDate);
        }
        cache.cacheToFile();
        volumeCache.cacheToFile();
    }

    private void removeExpiredMetricRecord(MetricInfo metric) {
        metricStore.deleteMetricInfo(metric.getId());
        LOG.fine(
                new StringBuilder("---------------").append(CLASS_NAME)
                        .append(" delete new metric[").append(metric.getId())
                        .append("], its end date time is: ").append(metric.getEndDateTime())
                        .append("---------------").toString());
    }

    private void updateOldMetricInDB(MetricInfo metric, Date expiredDate, Date currentDate) {
        metric.setStartDateTime(expiredDate);
        metric.setEndDateTime(currentDate);
        metricStore.updateMetricInfo(metric);
        // The cache entry is removed here, and addNewMetric caches the object again under the same
        // object id.
        cache.unCache(metric.getObjectId());
        LOG.fine(new StringBuilder("---------------").append(CLASS_NAME)
                .append(" update old metric[").append(metric.getId())
                .append("] with end date time.---------------").toString());
    }

    private void updateStartDateForOldMetric(MetricInfo metric, Date date) {
        metric.setStartDateTime(date);
        metricStore.updateMetricInfo(metric);
        LOG.fine(new StringBuilder("---------------").append(CLASS_NAME)
                .append(" update start date time for old metric[").append(metric.getId())
                .append("].---------------").toString());
    }

    /**
     * Clears the record id and every value id so the object no longer refers to the row just
     * closed, then stores it as open (null end). The end time is set after the store call, so only
     * the cached copy carries one, as with newly metered servers.
     */
    private void addNewMetric(MetricInfo metric, Date currentDate) {
        metric.setId(null);
        metric.setStartDateTime(currentDate);
        metric.setEndDateTime(null);
        List<MetricValue> values = metric.getMetricValues();
        if (!values.isEmpty())
            for (MetricValue value : values)
                value.setId(null);
        metricStore.addMetricInfo(metric);
        metric.setEndDateTime(new Date(System.currentTimeMillis()));
        cache.cache(metric.getObjectId(), metric);
        LOG.fine(new StringBuilder("---------------").append(CLASS_NAME).append(" add new metric[")
                .append(metric.getId()).append("].---------------").toString());
    }
}

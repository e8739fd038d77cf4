/*
 * Exports metering records for the last whole-hour window into per-type files. exportToFiles takes
 * both window bounds from one clock reading, loads the records that fall in that window from the
 * MetricStore and clips each record to the window. It then sorts the records into virtual machine,
 * storage block and volume snapshot groups, saves each record to its file store under the window's
 * end time, and writes a digest for each store that received records. Save and digest failures are
 * logged as severe and do not stop the run.
 */
package com.ibm.cfs.services.metering.delegates.impl.internal;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.persistence.stores.MetricStore;
import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.services.metering.delegates.ExportDataToFileDelegate;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.services.metering.persistence.filesystem.internal.UDRDataFactory;
import com.ibm.cfs.services.metering.persistence.filesystem.internal.VirtualServerMetricsStoreFactoryFSImpl;
import com.ibm.cfs.services.metering.persistence.filesystem.internal.VolumeMetricsStoreFactoryFSImpl;
import com.ibm.cfs.services.metering.persistence.stores.VirtualServerMetricsStore;
import com.ibm.cfs.services.metering.persistence.stores.VolumeMetricsStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MeteringExportDelegate implements ExportDataToFileDelegate {
    protected static final LocalizedMessages MESSAGES = Messages.getInstance();
    private MetricStore metricStore;

    public MeteringExportDelegate(MetricStore metricStore) {
        this.metricStore = metricStore;
    }
    

    /**
     * The window ends at the current hour rounded down and starts the configured export interval
     * earlier; when the store returns no records, the method returns before anything is saved or
     * digested.
     */
    public void exportToFiles() {
        // One clock reading feeds both bounds, so the two values cannot fall in different hours.
        Calendar dateTimeNow = Calendar.getInstance();
        Date startDateTime = getStartDataTimeForExoprt(dateTimeNow);
        Date endDateTime = getEndDataTimeForExoprt(dateTimeNow);
        List<MetricInfo> metricInfos = metricStore.getMetricsByDateTime(startDateTime, endDateTime);
        List<MetricInfo> vsMetricInfos = new ArrayList<MetricInfo>();
        List<MetricInfo> volMetricInfos = new ArrayList<MetricInfo>();
        List<MetricInfo> snapMetricInfos = new ArrayList<MetricInfo>();
        VirtualServerMetricsStore vsStore = new VirtualServerMetricsStoreFactoryFSImpl().newVirtualServerMetricsStore();
        VolumeMetricsStore volStore = new VolumeMetricsStoreFactoryFSImpl().newVolumeMetricsStore();
        VolumeMetricsStore snapStore = new VolumeMetricsStoreFactoryFSImpl().newSnapshotMetricsStore();
        if (metricInfos.isEmpty())
            return;
        for (MetricInfo metricInfo : metricInfos) {

            // A record that began before the window gets its id suffixed with the whole hours from
            // its real start to the window end, and its start is clipped to the window start. For
            // example, id 42 started at 08:30 with a 10:00–11:00 window gives 2.5 hours, truncated
            // by long division to 2, so the id becomes "42_2".
            if (metricInfo.getStartDateTime().before(startDateTime)) {
                long hours = (endDateTime
                        .getTime() - metricInfo.getStartDateTime().getTime()) / (1000 * 60 * 60);
                metricInfo.setId(new StringBuilder(String.valueOf(metricInfo.getId())).append("_")
                        .append(Long.valueOf(hours).toString()).toString());
                metricInfo.setStartDateTime(startDateTime);
            }
            // Open records (no end time) and records running past the window are closed at the
            // window end, so every exported record lies inside the window.
            if (metricInfo.getEndDateTime() == null
                    || metricInfo.getEndDateTime().after(endDateTime))
                metricInfo.setEndDateTime(endDateTime);
            // Object types other than these three are dropped from the export.
            if (metricInfo.getObjectType() == MetricInfo.ObjectType.VIRTUAL_MACHINE)
                vsMetricInfos.add(metricInfo);
            else if (metricInfo.getObjectType() == MetricInfo.ObjectType.STORAGE_BLOCK)
                volMetricInfos.add(metricInfo);
            else if (metricInfo.getObjectType() == MetricInfo.ObjectType.VOLUME_SNAPSHOT)
                snapMetricInfos.add(metricInfo);
        }
        for (MetricInfo vsMetricInfo : vsMetricInfos) {
            // Each record goes to the file for this window's end time; a failed save is logged and
            // the loop moves on to the next record.
            if (!vsStore.save(endDateTime, UDRDataFactory.newUDRData(vsMetricInfo)))
                Log.getInstance().severe(
                        MESSAGES.getDetailedMessage("log.error.metering.persist.data.failed"));
        }
        for (MetricInfo volMetricInfo : volMetricInfos) {
            if (!volStore.save(endDateTime, UDRDataFactory.newUDRData(volMetricInfo)))
                Log.getInstance().severe(
                        MESSAGES.getDetailedMessage("log.error.metering.persist.data.failed"));
        }
        for (MetricInfo snapMetricInfo : snapMetricInfos) 
            if(!snapStore.save(endDateTime, UDRDataFactory.newUDRData(snapMetricInfo)))
                Log.getInstance().severe(
                        MESSAGES.getDetailedMessage("log.error.metering.persist.data.failed"));
        // The digest is created only for stores that received at least one record in this run.
        if (!vsMetricInfos.isEmpty()
                && !vsStore.createDigestForFile(endDateTime))
            Log.getInstance().severe(
                    MESSAGES.getDetailedMessage("log.error.metering.persist.data.md5.failed"));
        if(!volMetricInfos.isEmpty()
                && !volStore.createDigestForFile(endDateTime))
            Log.getInstance().severe(
                    MESSAGES.getDetailedMessage("log.error.metering.persist.data.md5.failed"));
        if(!snapMetricInfos.isEmpty()
                && !snapStore.createDigestForFile(endDateTime))
            Log.getInstance().severe(
                    MESSAGES.getDetailedMessage("log.error.metering.persist.data.md5.failed"));
        return;
    }

    /**
     * Moves the reading back by the export interval, counted in hours, and rounds down to the
     * hour. For example, 14:37 with an interval of 1 gives 13:00; Calendar.add carries the change
     * across midnight into the previous day.
     */
    private Date getStartDataTimeForExoprt(Calendar dateTimeNow) {
        Calendar startDataTime = Calendar.getInstance();
        // The copy stops the caller's calendar from being shifted, because the same calendar is
        // then used to compute the end bound.
        dateTimeNow = (Calendar) dateTimeNow.clone();
        dateTimeNow.add(Calendar.HOUR_OF_DAY, 0 - MeteringUtil.getMeteringExportInterval());
        startDataTime.set(Calendar.YEAR, dateTimeNow.get(Calendar.YEAR));
        startDataTime.set(Calendar.MONTH, dateTimeNow.get(Calendar.MONTH));
        startDataTime.set(Calendar.DAY_OF_MONTH, dateTimeNow.get(Calendar.DAY_OF_MONTH));
        startDataTime.set(Calendar.HOUR_OF_DAY, dateTimeNow.get(Calendar.HOUR_OF_DAY));
        startDataTime.set(Calendar.MINUTE, 0);
        startDataTime.set(Calendar.SECOND, 0);
        startDataTime.set(Calendar.MILLISECOND, 0);
        return startDataTime.getTime();
    }

    /**
     * Rounds the reading down to its hour (14:37 gives 14:00) and only reads the given calendar,
     * so no copy is needed here.
     */
    private Date getEndDataTimeForExoprt(Calendar dateTimeNow) {
        Calendar endDateTime = Calendar.getInstance();
        endDateTime.set(Calendar.YEAR, dateTimeNow.get(Calendar.YEAR));
        endDateTime.set(Calendar.MONTH, dateTimeNow.get(Calendar.MONTH));
        endDateTime.set(Calendar.DAY_OF_MONTH, dateTimeNow.get(Calendar.DAY_OF_MONTH));
        endDateTime.set(Calendar.HOUR_OF_DAY, dateTimeNow.get(Calendar.HOUR_OF_DAY));
        endDateTime.set(Calendar.MINUTE, 0);
        endDateTime.set(Calendar.SECOND, 0);
        endDateTime.set(Calendar.MILLISECOND, 0);
        return endDateTime.getTime();
    }
}

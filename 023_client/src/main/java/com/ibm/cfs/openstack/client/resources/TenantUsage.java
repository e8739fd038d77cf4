package com.ibm.cfs.openstack.client.resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Usage totals for one tenant between startTime and stopTime. The Double wrappers let a missing
 * value stay null, and it then prints as "null".
 */
public class TenantUsage extends OpenStackRESTResource {

    private Double totalMemUsage;
    private Double totalCPUsUsage;
    private Date startTime;
    private String tenantId;
    private Date stopTime;
    /**
     * Only the map values are printed by toString; the keys are not shown.
     */
    private Map<String, ServerUsage> serverUsages;
    private Double totalHours;
    private Double totalDiskGBUsage;

    /**
     * @return the totalMemUsage
     */
    public Double getTotalMemUsage() {
        return totalMemUsage;
    }

    /**
     * @param totalMemUsage
     *            the totalMemUsage to set
     */
    public void setTotalMemUsage(Double totalMemUsage) {
        this.totalMemUsage = totalMemUsage;
    }

    /**
     * @return the totalCPUsUsage
     */
    public Double getTotalCPUsUsage() {
        return totalCPUsUsage;
    }

    /**
     * @param totalCPUsUsage
     *            the totalCPUsUsage to set
     */
    public void setTotalCPUsUsage(Double totalCPUsUsage) {
        this.totalCPUsUsage = totalCPUsUsage;
    }

    /**
     * @return the startTime
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * @param startTime
     *            the startTime to set
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the tenantId
     */
    public String getTenantId() {
        return tenantId;
    }

    /**
     * @param tenantId
     *            the tenantId to set
     */
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * @return the stopTime
     */
    public Date getStopTime() {
        return stopTime;
    }

    /**
     * @param stopTime
     *            the stopTime to set
     */
    public void setStopTime(Date stopTime) {
        this.stopTime = stopTime;
    }

    /**
     * @return the serverUsages
     */
    public Map<String, ServerUsage> getServerUsages() {
        return serverUsages;
    }

    /**
     * @param serverUsages
     *            the serverUsages to set
     */
    public void setServerUsages(Map<String, ServerUsage> serverUsages) {
        this.serverUsages = serverUsages;
    }

    /**
     * @return the totalHours
     */
    public Double getTotalHours() {
        return totalHours;
    }

    /**
     * @param totalHours
     *            the totalHours to set
     */
    public void setTotalHours(Double totalHours) {
        this.totalHours = totalHours;
    }

    /**
     * @return the totalDiskGBUsage
     */
    public Double getTotalDiskGBUsage() {
        return totalDiskGBUsage;
    }

    /**
     * @param totalDiskGBUsage
     *            the totalDiskGBUsage to set
     */
    public void setTotalDiskGBUsage(Double totalDiskGBUsage) {
        this.totalDiskGBUsage = totalDiskGBUsage;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[");
        buffer.append("tenant_usage: [\n");
        buffer.append(new StringBuilder("total_memory_mb_usage: ").append(this.getTotalMemUsage()).append("\n")
                .toString());
        buffer.append(new StringBuilder("total_vcpus_usage: ").append(this.getTotalCPUsUsage()).append("\n")
                .toString());

        // A new SimpleDateFormat is made on every call because SimpleDateFormat is not
        // thread-safe. Times use the JVM default time zone, and no zone appears in the output.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A null time prints as an empty string, unlike the Double totals, which print "null".
        String startAt = this.getStartTime() == null ? "" : df.format(this.getStartTime());
        buffer.append(new StringBuilder("start: ").append(startAt).append("\n").toString());

        String stop = this.getStopTime() == null ? "" : df.format(this.getStopTime());
        buffer.append(new StringBuilder("stop: ").append(stop).append("\n").toString());
        buffer.append(new StringBuilder("total_hours: ").append(this.getTotalHours()).append("\n").toString());
        buffer.append(new StringBuilder("total_local_gb_usage: ").append(this.getTotalDiskGBUsage()).append("\n")
                .toString());
        buffer.append("server_usages: [\n");
        // A null serverUsages map prints no entries.
        // Entries print in the map's iteration order.
        if (this.getServerUsages() != null) {
            Iterator<Map.Entry<String, ServerUsage>> iter = this.getServerUsages().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, ServerUsage> entry = iter.next();
                ServerUsage usage = entry.getValue();
                buffer.append(usage.toString());
            }
        }
        buffer.append("]");
        buffer.append("]\n");

        return buffer.toString();
    }

}

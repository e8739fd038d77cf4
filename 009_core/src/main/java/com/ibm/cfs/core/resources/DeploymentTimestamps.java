package com.ibm.cfs.core.resources;

import java.util.Date;

/**
 * Data model object for deployment times. The lastUptime is the time since which the status has been ok, 0 if the status isn't ok. The
 * uptime is how long the deployment has been up since then.
 *
 */
public class DeploymentTimestamps {
    private Long executionStart;
    private Long executionEnd;
    private Long executionDuration;
    /**
     * 0 means "not currently up": getUptime returns null while this holds 0, and refreshUptime
     * resets it to 0 on any state other than OK.
     */
    private Long lastUptime = 0L;

    /**
     * Sets the executionEnd time using the given Date object.
     * @param endTimestamp end time as a Date, converted to a long value
     */
    public void setExecutionEnd(Date endTimestamp) {
        if (endTimestamp != null) {
            executionEnd(endTimestamp.getTime());
        }

    }

    /**
     * Sets the executionEnd time.
     * @param endTimestamp
     */
    public void setExecutionEnd(Long endTimestamp) {
        if (endTimestamp != null) {
            executionEnd(new Long(endTimestamp));
        }
    }

    /**
     * Recording the end also restarts uptime from that moment. The duration is computed only if a
     * start is already present.
     */
    private void executionEnd(Long endTimestamp) {
        this.executionEnd = endTimestamp;
        this.lastUptime = this.executionEnd;
        calculateDuration();
    }

    /**
     * @return complete status
     */
    public boolean isComplete() {
        // True only when a start existed at the moment the end was recorded. setExecutionStart
        // never recomputes the duration, so a start set after the end leaves this false.
        return executionDuration != null;
    }

    /**
     * End this deployment execution - calculate execution duration and uptime
     * 
     */
    public void executionEnd() {
        // The first recorded end wins. setExecutionEnd, by contrast, overwrites it.
        if (executionEnd != null) {
            // executionEnd already set. Do not modify the value
            return;
        }

        executionEnd(now());
    }

    /**
     * Set the execution start time
     */
    public void executionStart() {
        if (executionStart != null) {
            // executionStart already set. Do not modify the value
            return;
        }

        executionStart = now();
    }

    /**
     * @precondition executionStart must be set
     */
    private void calculateDuration() {
        if (executionStart == null || executionEnd == null) {
            return;
        }

        // Milliseconds. For example, a start of 1000 and an end of 4500 give 3500.
        executionDuration = executionEnd - executionStart;
    }

    /**
     * Get the amount of time the deployment took to complete, in milliseconds
     * 
     * @return executionDuration
     */
    public Long getExecutionDuration() {
        return executionDuration == null ? null : new Long(executionDuration);
    }

    /**
     * Gets the execution start timestamp
     * 
     * @return executionStart
     */
    public Long getExecutionStart() {
        return executionStart == null ? null : new Long(executionStart);
    }

    /**
     * 
     * @param start
     */
    public void setExecutionStart(Long start) {
        if (start != null) {
            executionStart = start;
        }

    }

    /**
     * Gets the execution end timestamp
     * 
     * @return executionEnd
     */
    public Long getExecutionEnd() {
        return executionEnd == null ? null : new Long(executionEnd);
    }

    private Long now() {
        return new Date().getTime();
    }

    /**
     * @return total uptime for the deployment
     */
    public Long getUptime() {
        if (lastUptime == null || lastUptime == 0L) {
            return null;
        }

        // Measured against the current clock, so each call returns a larger value. For example,
        // lastUptime 10000 read at 12500 gives 2500.
        return now() - lastUptime;
    }

    /**
     * Sets the lastUptime if the given value is not null.
     *
     * @param lastUptime
     */
    public void setLastUptime(Long lastUptime) {
        if (lastUptime != null) {
            this.lastUptime = lastUptime;
        }
    }

    /**
     * To get the uptime, use {@link #getUptime()}
     *
     */
    public Long getLastUptime() {
        return lastUptime;
    }

    /**
     * Sets lastuptime based on the state & returns that change
     *
     * @return boolean whether or not there was a change in the lastuptime
     */
    public boolean refreshUptime(Deployment.State state) {
        // An unfinished deployment never changes lastUptime and reports no change.
        if (!isComplete()) {
            return false;
        }
        Long lastUptimeTemp = lastUptime;
        if (state != null && state == Deployment.State.OK) {
            // An existing nonzero value is kept, so uptime keeps counting across repeated OK
            // refreshes.
            if (lastUptime == 0L) {
                lastUptime = now();
            }
        } else {
            lastUptime = 0L;
        }
        if (lastUptimeTemp != lastUptime) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        String rep = "DeploymentTimestamp\n"; //$NON-NLS-1$
        rep += "-- Execution Start:" + getExecutionStart() + '\n'; //$NON-NLS-1$
        rep += "-- Execution End:" + getExecutionEnd() + '\n'; //$NON-NLS-1$
        rep += "-- Execution Duration:" + getExecutionDuration() + '\n'; //$NON-NLS-1$
        // getUptime reads the clock, so two calls can give different text.
        rep += "-- Total Uptime:" + getUptime() + '\n'; //$NON-NLS-1$
        return rep;
    }
}

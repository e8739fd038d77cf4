package com.ibm.cfs.openstack.client.resources;

/**
 * An allocation pool of a subnet: the first and last address.
 */
public class IPRange {

    public IPRange() {
    }

    /**
     * Copy constructor: copies the field values (lists and properties are shared).
     */
    public IPRange(IPRange other) {
        this.start = other.start;
        this.end = other.end;
    }

    private String start = null;
    private String end = null;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[IPRange (").append(start).append(")\n");
        buffer.append("end:").append(end).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}

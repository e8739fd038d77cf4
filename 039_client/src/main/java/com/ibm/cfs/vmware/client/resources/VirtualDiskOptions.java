/*
 * Holds the settings for one virtual disk (size in MB, thin provisioning, eager scrub, datastore,
 * path and disk mode) and can build them from a colon-separated string. The parsing constructor
 * first runs the no-argument constructor, so any field the string leaves out keeps its default: 0,
 * false, false, null, null and PERSISTENT. Path and disk mode can only be set through their
 * setters. toString reports every field except path.
 */
package com.ibm.cfs.vmware.client.resources;

import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.DiskMode;
import com.ibm.cfs.vmware.client.impl.internal.Messages;

public class VirtualDiskOptions {
    
    private final static LocalizedMessages MESSAGES = Messages.getInstance();
    
    /**
     * Passed to String.split as a regular expression; the escaped colon matches one literal colon.
     */
    public final static String OPTIONS_SEPARATOR = "\\:";
    
    private long sizeInMB = 0l;
    private boolean thinProvisioned = false;
    private boolean eagerlyScrub = false;
    private String datastore = null;
    private String path = null;
    private DiskMode diskMode = DiskMode.PERSISTENT;
    
    public VirtualDiskOptions () {
        super();
    }
    
    public VirtualDiskOptions (String options) throws NumberFormatException, IllegalArgumentException {
        this();
        // A null string, or any string containing a comma, goes to the else branch and is rejected
        // before any parsing.
        if (null != options && -1 == options.indexOf(',')) { // Commas are not allowed in the input string
            // Parse this string of format sizeInMB:thinProvisioned:eagerlyScrub:datastore  where all but first is optional.
            String[] optionComponents = options.split(OPTIONS_SEPARATOR);
            // Five or more fields are rejected, e.g. "10:true:false:ds1:x". String.split drops
            // trailing empty fields, so "10:true::" yields only two components and passes.
            if (4<optionComponents.length) {
                IllegalArgumentException e = new IllegalArgumentException(MESSAGES.getString("exception.virtual.disk.options.invalid.input", 
                        new Object[] {options}));
                throw e;
            }
            // Long.parseLong throws NumberFormatException on an empty or non-numeric first field.
            // For example, ":true" gives "" here and fails.
            setSizeInMB(Long.parseLong(optionComponents[0]));
            if (1<optionComponents.length) {
                // Boolean.parseBoolean never throws. Only "true", in any letter case, gives true;
                // any other text, including "yes", gives false.
                setThinProvisioned(Boolean.parseBoolean(optionComponents[1]));
            }
            if (2<optionComponents.length) {
                setEagerlyScrub(Boolean.parseBoolean(optionComponents[2]));
            }
            // Without a fourth field the datastore keeps its null default.
            if (3<optionComponents.length && ! optionComponents[3].isEmpty()) {
                setDatastore(optionComponents[3]);
            }
        }
        else {
            IllegalArgumentException e = new IllegalArgumentException(MESSAGES.getString("exception.virtual.disk.options.invalid.input", 
                    new Object[] {options}));
            throw e;
        }
    }

    public long getSizeInMB() {
        return sizeInMB;
    }

    public void setSizeInMB(long sizeInMB) {
        this.sizeInMB = sizeInMB;
    }

    public boolean isThinProvisioned() {
        return thinProvisioned;
    }

    public void setThinProvisioned(boolean thinProvisioned) {
        this.thinProvisioned = thinProvisioned;
    }

    public boolean isEagerlyScrub() {
        return eagerlyScrub;
    }

    public void setEagerlyScrub(boolean eagerlyScrub) {
        this.eagerlyScrub = eagerlyScrub;
    }

    public String getDatastore() {
        return datastore;
    }

    public void setDatastore(String datastore) {
        this.datastore = datastore;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public DiskMode getDiskMode() {
        return diskMode;
    }

    public void setDiskMode(DiskMode diskMode) {
        this.diskMode = diskMode;
    }

    @Override
    public String toString() {
        StringBuilder strb = new StringBuilder(128);
        strb.append("[VirtualDiskOptions").append('\n');
        strb.append("sizeInMB: ").append(getSizeInMB()).append('\n');
        strb.append("thinProvisioned: ").append(isThinProvisioned()).append('\n');
        strb.append("eagerlyScrub: ").append(isEagerlyScrub()).append('\n');
        strb.append("datastore: ").append(getDatastore()).append('\n');
        strb.append("diskMode: ").append(getDiskMode()).append(']').append('\n');
        return strb.toString();
    }
    
}

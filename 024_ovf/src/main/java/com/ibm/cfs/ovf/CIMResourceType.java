/*
 * Resource-type codes kept as strings, so they compare directly with an item's resource type text.
 */
package com.ibm.cfs.ovf;

public class CIMResourceType
{
    // constants
    public static final String CPU = "3";
    public static final String MEMORY = "4";
    public static final String ETHERNET_ADAPTER = "10";
    public static final String DISK_DRIVE = "17";
}

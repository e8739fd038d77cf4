/*
 * Holds two public static string constants and no behaviour.
 */
package com.ibm.cfs.services.cloud.steps.common;

public class Constants {
    public static final String VM_ROOT_PASSWORD = "rootpassword";
    public static final String OBTAIN_FROM_DNS = "obtainFromDNS.network";
}

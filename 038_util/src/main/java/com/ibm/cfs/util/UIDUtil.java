package com.ibm.cfs.util;

import java.util.logging.Logger;

/**
 * Provides static methods for creating, parsing and handling general unified
 * IDs.<br>
 * A general unified ID can be used differently in the different parts of the
 * system. However the basic pattern of the IDs is always one of:
 * 
 * {@link #getUidCloudPrefix() cloudPrefix} + {@code cloudId} +
 * {@link #getUidSeparator() separator} + {@code resourceId}<br>
 * or<br>
 * {@code resourceId}<br>
 * 
 * 
 */
public class UIDUtil {

    /** Virtual cloud id for multi cloud capability */
    public static final String MULTI_CLOUD_ID = "multi-1";

    private static final String CLOUD_UID_PREFIX = "cloud://";
    private static final String CLOUD_UID_SEPARATOR = "/";

    /**
     * Get cloud id from unique id.
     * 
     * @param unifiedId
     *            unique id
     * @return cloud id
     * @throws ArrayIndexOutOfBoundsException
     */
    public static String getCloudIdFromUid(String unifiedId)
            throws ArrayIndexOutOfBoundsException {
        String[] splitId = splitUid(unifiedId);

        return splitId[splitId.length - 2];
    }

    /**
     * Get resource id from unique id.
     * 
     * @param unifiedId
     *            unique id
     * @return resource id
     * @throws ArrayIndexOutOfBoundsException
     */
    public static String getResourceIdFromUid(String unifiedId)
            throws ArrayIndexOutOfBoundsException {
        String[] splitId = splitUid(unifiedId);

        // Last part after splitting on "/"; an id with no "/" comes back unchanged.
        return splitId[splitId.length - 1];
    }

    private static String[] splitUid(String unifiedId) {
        return unifiedId.split(CLOUD_UID_SEPARATOR);
    }

    public static String getUidCloudPrefix() {
        return CLOUD_UID_PREFIX;
    }

    public static String getUidSeparator() {
        return CLOUD_UID_SEPARATOR;
    }

    public static boolean isUid(String id) {
        // null is never a uid.
        if (id != null && id.startsWith(CLOUD_UID_PREFIX)) {
            return true;
        }
        return false;
    }

    public static String createUid(String cloudId, String resourceId) {
        // An id that already carries the prefix is returned as is, so wrapping twice gives the
        // same uid.
        if (isUid(resourceId)) {
            return resourceId;
        }
        return CLOUD_UID_PREFIX + cloudId + CLOUD_UID_SEPARATOR + resourceId;
    }

    /**
     * Determines if the given unified id is really a deunified id. Returns the
     * resourceId if it is unified, the given id otherwise.
     * 
     * @param id
     *            unified id
     * @return the resource id, or the given id if it cannot be split
     */
    public static String getDeunifiedId(String id) {
        if (id == null) {
            return null;
        }
        // Only ids that split into no parts, such as "/", reach the catch. Plain ids without "/"
        // already come back whole.
        try {
            return getResourceIdFromUid(id);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.getLogger(UIDUtil.class.getName()).finest(
                    "The id '" + id
                            + "' is not a unified Id, so returning it as the cloudId.");
            return id;
        }
    }

}

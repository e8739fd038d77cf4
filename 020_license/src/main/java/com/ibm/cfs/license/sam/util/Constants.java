/*
 * JSON field names shared by KeyReader and KeyWriter, so a license written by one parses in the
 * other.
 */
package com.ibm.cfs.license.sam.util;

public interface Constants
{   
    /**
     * Renaming any value makes existing license files unreadable.
     */
    public static final String PRODUCT_NAME="product",VERSION_NAME="version",
                               RELEASE_NAME="release",COMPONENT_NAME="component",
                               PLATFORM_NAME="platform",UNIQUIFIER_NAME="uniquifier",
                               DURATION_NAME="duration",START_DATE_NAME="startDate",
                               STOP_DATE_NAME="stopDate",TYPE_NAME="type",
                               LICENSE_VERSION_NAME="licenseVersion",CUSTOMER_NAME="customerName",
                               VALIDATION_CODE_NAME="validationCode",SIGNATURE_NAME="signature";
}

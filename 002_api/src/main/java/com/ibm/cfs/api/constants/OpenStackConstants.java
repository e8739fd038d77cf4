/*
 * Holds the lowercase HTTP header names used to send image metadata to the OpenStack image
 * service, from built-in fields such as name, formats and minimum RAM or disk to custom image
 * properties.
 */
package com.ibm.cfs.api.constants;

public class OpenStackConstants {
	
	public static String HEADER_CONTENT_TYPE = "content-type" ;
	public static String HEADER_IMAGE_NAME = "x-image-meta-name";
	public static String HEADER_PROJECT_ID = "x-image-meta-sce-project";
	public static String HEADER_CONTAINER_FORMAT = "x-image-meta-container-format";
	public static String HEADER_DISK_FORMAT = "x-image-meta-disk-format";
	public static String HEADER_MIN_RAM = "x-image-meta-min-ram";
	public static String HEADER_MIN_DISK = "x-image-meta-min-disk";
	/**
	 * Headers from here through HEADER_RAMDISK_ID share the x-image-meta-property- prefix, which
	 * carries free-form image properties rather than built-in image fields.
	 */
	public static String HEADER_HYPERVISOR = "x-image-meta-property-hypervisor_type";
	public static String HEADER_ARCHITECTURE = "x-image-meta-property-architecture";
	public static String HEADER_PROVISIONING_METHOD = "x-image-meta-property-provisioning_method";
	public static String HEADER_IMAGE_TYPE_XCAT_IMAGE = "x-image-meta-property-image_type_xcat";
	public static String HEADER_IMAGE_FILE_NAME = "x-image-meta-property-image_file_name";
	public static String HEADER_OS_NAME = "x-image-meta-property-os_name";
	public static String HEADER_OS_VERSION = "x-image-meta-property-os_version";
	public static String HEADER_KERNEL_ID = "x-image-meta-property-kernel_id";
	public static String HEADER_RAMDISK_ID = "x-image-meta-property-ramdisk_id";
	/**
	 * Asks the image service to fetch the image data from a given location instead of reading it
	 * from the request body.
	 */
	public static String HEADER_COPY_FROM = "x-glance-api-copy-from";
}

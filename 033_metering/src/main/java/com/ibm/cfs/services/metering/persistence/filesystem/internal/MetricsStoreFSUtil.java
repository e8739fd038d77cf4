package com.ibm.cfs.services.metering.persistence.filesystem.internal;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class contains the utility methods for metrics NAS store
 * @see {@link VolumeMetricsStoreFSImpl},{@link SnapshotMetricsStoreFSImpl} and {@link VirtualServerMetricsStoreFSImpl}
 */
public class MetricsStoreFSUtil {
	
	private static final String METERING_DATA_FILE_NAME_SUFFIX = ".csv";
	private static final String METERING_DATA_FILE_NAME_DIGEST_SUFFIX = ".digest";

	
	/**
	 * The file pattern gives ten digits, so there is one data file per hour of end time. The
	 * folder pattern gives six digits, so there is one folder per month.
	 */
	private static String PATTERN_FILENAME = "yyyyMMddHH";
	private static String PATTERN_FOLDER = "yyyyMM";
	
	/**
	 * Gets the folder where the metrics NAS Metering data file is stored.
	 * 
	 * @param endDateTime
	 *            Date. The end date and time of current metering cycle
	 * @return {@link File}. The folder where the metrics NAS Metering data file
	 *         will be stored for the current metering cycle
	 * @throws IOException
	 *             thrown if an I/O error occurs
	 */
	
	public static File getFolder(Date endDateTime, String udrDataFileFolder) throws IOException {
		
		// Check if the directory is there, if not, does a mkdirs
		DateFormat format = new SimpleDateFormat(PATTERN_FOLDER);
		// A new SimpleDateFormat is built on every call because instances are not thread-safe.
		String folderName = format.format(endDateTime);
		
		// The base path is joined without a separator, so it must already end with one.
		File folder = new File(udrDataFileFolder+folderName+File.separator);
		if (!folder.exists())
			folder.mkdirs();
		return folder;
	}
	
	/**
	 * Gets the metrics NAS Metering data file.
	 * 
	 * @param endDateTime
	 *            Date. The end date and time of current metering cycle
	 * @return {@link File}. The metrics NAS Metering data file
	 * @throws IOException
	 *             thrown if an I/O error occurs
	 */
	public static File getFile(Date endDateTime,String udrDataFileFolder, String fileNamePrefix) throws IOException {
		
		File folder = getFolder(endDateTime, udrDataFileFolder);
		
		// Create the file in the required directory
		DateFormat format = new SimpleDateFormat(PATTERN_FILENAME);
		String fileName = format.format(endDateTime);
		// For example, the prefix "UDR_Volume" gives "UDR_Volume_" plus the ten-digit hour plus
		// ".csv".
		String udrDataFileName = fileNamePrefix + "_" +  fileName +METERING_DATA_FILE_NAME_SUFFIX;
		File file = new File(folder.getAbsolutePath()+File.separator+udrDataFileName);
		// An existing file is reused, so every save within the same hour appends to one file.
		if(!file.exists())
			file.createNewFile();
		return file;
	}

	/**
	 * Gets the digest file for the metrics NAS Metering data file.
	 * 
	 * @param endDateTime
	 *            Date. The end date and time of current metering cycle
	 * @return {@link File}. The digest file for the metrics NAS Metering
	 *         data file
	 * @throws IOException
	 *             thrown if an I/O error occurs
	 */
	public static File getDigestFile(Date endDateTime, String udrDataFileFolder, String fileNamePrefix) throws IOException {
		// The digest file sits beside the data file and is named after it with ".digest" added.
		// getFile also creates the data file if it is missing.
		File folder = getFolder(endDateTime, udrDataFileFolder);
		
		//Get the file
		
		File file = getFile(endDateTime, udrDataFileFolder,fileNamePrefix);
		
		//create the digest File 
		
		File fileDigest = new File(folder.getAbsolutePath()+File.separator+file.getName()+METERING_DATA_FILE_NAME_DIGEST_SUFFIX);
		if(!fileDigest.exists())
			fileDigest.createNewFile();
		return fileDigest;
	}
}

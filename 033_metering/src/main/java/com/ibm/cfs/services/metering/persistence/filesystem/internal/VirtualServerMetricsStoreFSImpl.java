package com.ibm.cfs.services.metering.persistence.filesystem.internal;

import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.persistence.stores.UDRData;
import com.ibm.cfs.services.metering.persistence.stores.VirtualServerMetricsStore;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is class manages the metrics data store of a virtual server instance
 * in a NAS File System

 *  {@link VolumeMetricsStoreFSImpl} , {@link SnapshotMetricsStoreFSImpl} for the management of UDR data of a Storage volume and snapshot instances.
 *
 */
public class VirtualServerMetricsStoreFSImpl implements VirtualServerMetricsStore {
	/**
	 * This field is static, so each new instance overwrites the configured path for all virtual
	 * server stores.
	 */
	private static String udrDataFileFolder;
	/**
	 * Files are named "UDR_" plus the hour stamp plus ".csv". They sit in the same monthly folders
	 * as the volume and snapshot files, which use longer prefixes.
	 */
	private static final String METERING_DATA_FILE_NAME_PREFIX = "UDR";
	private static final String METERING_DATA_FILE_NAME_SUFFIX = ".csv";
	private static final String METERING_DATA_FILE_NAME_DIGEST_SUFFIX = ".digest";	 

	
	/**
	 * These patterns match the ones in MetricsStoreFSUtil. Keep them in step so all stores share
	 * the hourly-file, monthly-folder layout.
	 */
	private static String PATTERN_FILENAME = "yyyyMMddHH";
	private static String PATTERN_FOLDER = "yyyyMM";
	/**
	 * Default Constructor: gets the base folder path of the UDR data files.
	 */
	public	VirtualServerMetricsStoreFSImpl(){
		udrDataFileFolder = MeteringUtil.getUDRDataFilePath();		
	}
	/**
	 * Saves the UDR data formatted as comma-separated string
	 * @return True if you saved successfully
	 */
	@Override
	public boolean save(Date endDateTime, UDRData data) {
		File file;
		try {
			// getFile creates the folder and file when missing. Each call appends one formatted
			// record.
			file = getFile(endDateTime);
			FileUtils.appendStringToFile(data.format(), file);
		} catch (IOException e) {
			// Any IOException is logged with the end time and reported as false, not thrown.
			Log.getInstance().severe(e.getLocalizedMessage() + endDateTime.toString() );
			return false;
		}
		return true;
	}
	/**
	 * Creates the MD5 digest for the UDR data file
	 * @see {@link MD5Util} for MD5 digest utility
	 */
	@Override
	public boolean createDigestForFile(Date endDateTime) {

		try {
			// Getting the digest file also creates the data file, so a digest exists even for an
			// hour with no saved records.
			File fileDigest = getDigestFile(endDateTime);
			File file = getFile(endDateTime);
			//get the MD5 digest for the UDR data file
			String fileDigestMD5Str = MD5Util.getFileMD5(file);
			// A null MD5 returns false without writing or logging anything.
			if(fileDigestMD5Str==null){
				return false;
			}else{
				// The hash is appended, so repeated calls add more lines to the same digest file.
				FileUtils.appendStringToFile(fileDigestMD5Str, fileDigest);
			}
		} catch (IOException e) {
			Log.getInstance().severe(e.getLocalizedMessage() + endDateTime.toString() );
			return false;
		}
		return true;
	}
	
	/**
	 * Gets the folder where the virtual server metrics UDR data file is stored.
	 * 
	 * @param endDateTime
	 *            Date. The end date and time of current metering cycle
	 * @return {@link File}. The folder where the virtual server metrics UDR data file
	 *         will be stored for the current metering cycle
	 * @throws IOException
	 *             thrown if an I/O error occurs
	 */
	private File getFolder(Date endDateTime) throws IOException {	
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
	 * Gets the virtual server metrics UDR data file.
	 * 
	 * @param endDateTime
	 *            Date. The end date and time of current metering cycle
	 * @return {@link File}. The virtual server metrics UDR data file
	 * @throws IOException
	 *             thrown if an I/O error occurs
	 */
	private File getFile(Date endDateTime) throws IOException {
		
		File folder = getFolder(endDateTime);
		
		// Create the file in the required directory
		DateFormat format = new SimpleDateFormat(PATTERN_FILENAME);
		String fileName = format.format(endDateTime);
		String udrDataFileName = METERING_DATA_FILE_NAME_PREFIX + "_" +  fileName +METERING_DATA_FILE_NAME_SUFFIX;
		File file = new File(folder.getAbsolutePath()+File.separator+udrDataFileName);
		// An existing file is reused, so all saves within one hour append to it.
		if(!file.exists())
			file.createNewFile();
		return file;
	}

	/**
	 * Gets the digest file for the virtual server metrics UDR data file.
	 * 
	 * @param endDateTime
	 *            Date. The end date and time of current metering cycle
	 * @return {@link File}. The digest file for the virtual server metrics UDR
	 *         data file
	 * @throws IOException
	 *             thrown if an I/O error occurs
	 */
	private File getDigestFile(Date endDateTime) throws IOException {
		// The digest name is the data file name plus ".digest", in the same folder.
		File folder = getFolder(endDateTime);
		
		//Get the file
		
		File file = getFile(endDateTime);
		
		//create the digest File 
		
		File fileDigest = new File(folder.getAbsolutePath()+File.separator+file.getName()+METERING_DATA_FILE_NAME_DIGEST_SUFFIX);
		if(!fileDigest.exists())
			fileDigest.createNewFile();
		return fileDigest;
	}

}

package com.ibm.cfs.services.metering.persistence.filesystem.internal;

import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.persistence.stores.UDRData;
import com.ibm.cfs.services.metering.persistence.stores.VolumeMetricsStore;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * This class manages the metrics data stored for a volume instance in a NAS File System
 *@see {@link VolumeUDRData} for the management of UDR data of a Storage volume. 
 *
 */
public class VolumeMetricsStoreFSImpl implements VolumeMetricsStore {
	
	/**
	 * This field is static, so each new instance overwrites the configured path for all volume
	 * stores.
	 */
	private static String udrDataFileFolder;
	/**
	 * This string is part of every volume file name. Changing it starts new files instead of
	 * appending to existing ones.
	 */
	private static final String METERING_DATA_FILE_NAME_PREFIX = "UDR_Volume";

	/**
	 * Default Constructor: gets the base folder path of the UDR data files.
	 */
	public VolumeMetricsStoreFSImpl(){
		udrDataFileFolder = MeteringUtil.getUDRDataFilePath();
	}
	/**
	 * Saves the UDR data formatted as comma-separated string
	 */
	@Override
	public boolean save(Date endDateTime, UDRData data) {
		try {
			// An existing file for the same hour is reused, so records are appended.
			File file = MetricsStoreFSUtil.getFile(endDateTime, udrDataFileFolder, METERING_DATA_FILE_NAME_PREFIX);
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
			// Both lookups create the data file if it is missing, so a digest is written even for
			// an hour with no records.
			File fileDigest = MetricsStoreFSUtil.getDigestFile(endDateTime, udrDataFileFolder, METERING_DATA_FILE_NAME_PREFIX);
			File file = MetricsStoreFSUtil.getFile(endDateTime, udrDataFileFolder, METERING_DATA_FILE_NAME_PREFIX);
			
			//Get the MD5 digest for the UDR data file
			String fileDigestMD5Str = MD5Util.getFileMD5(file);
			// A null MD5 returns false without writing or logging anything.
			if(fileDigestMD5Str==null){
				return false;
			}else{
				// The hash is appended, so repeated calls add lines to the same digest file.
				FileUtils.appendStringToFile(fileDigestMD5Str, fileDigest);
			}
		} catch (IOException e) {
			Log.getInstance().severe(e.getLocalizedMessage() + endDateTime.toString() );
			return false;
		}
		return true;
	}
	
}

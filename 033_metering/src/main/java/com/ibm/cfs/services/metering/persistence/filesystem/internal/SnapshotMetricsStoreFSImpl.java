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
 * This class manages the metrics data store for a volume snapshot instance in a NAS File System
 * 
 *@see {@link VolumeMetricsStoreFSImpl} , {@link VolumeUDRData} for the management of UDR data of a Storage volume. 
 *
 */
public class SnapshotMetricsStoreFSImpl implements VolumeMetricsStore {
	/**
	 * This field is static, so each new instance overwrites the configured path for all snapshot
	 * stores.
	 */
	private static String udrDataFileFolder;	
	/**
	 * This string is part of every snapshot file name. Changing it starts new files instead of
	 * appending to existing ones.
	 */
	private static final String METERING_DATA_FILE_NAME_PREFIX = "UDR_Snapshort";
	
	/**
	 * Default Constructor: gets the base folder path of the UDR data files.
	 */
	public	SnapshotMetricsStoreFSImpl(){
		udrDataFileFolder = MeteringUtil.getUDRDataFilePath();
	}

	/**
	 * Saves the UDR data formatted as comma-separated string
	 */

	@Override
	public boolean save(Date endDateTime, UDRData data) {
		// Any IOException is logged with the end time and reported as false, not thrown.
		try{
		File file = MetricsStoreFSUtil.getFile(endDateTime, udrDataFileFolder, METERING_DATA_FILE_NAME_PREFIX);
		FileUtils.appendStringToFile(data.format(), file);
		}catch(IOException e){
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
		try{
		// Both lookups create the data file if it is missing, so a digest is written even for an
		// hour with no saved records.
		File fileDigest = MetricsStoreFSUtil.getDigestFile(endDateTime, udrDataFileFolder, METERING_DATA_FILE_NAME_PREFIX);
		File file = MetricsStoreFSUtil.getFile(endDateTime, udrDataFileFolder, METERING_DATA_FILE_NAME_PREFIX);
		//get the MD5 digest for the UDR data file
		String fileDigestMD5Str = MD5Util.getFileMD5(file);
		// A null MD5 returns false without writing or logging anything.
		if(fileDigestMD5Str==null){
			return false;
		}else{
			// The hash is appended, so a second call adds a second line to the same digest file.
			FileUtils.appendStringToFile(fileDigestMD5Str, fileDigest);}
		}catch(IOException e){
			Log.getInstance().severe(e.getLocalizedMessage() + endDateTime.toString() );
			return false;
		}
		
		return true;
		
	}
	

}

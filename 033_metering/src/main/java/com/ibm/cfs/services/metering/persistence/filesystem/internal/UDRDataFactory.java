package com.ibm.cfs.services.metering.persistence.filesystem.internal;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.services.metering.persistence.stores.UDRData;

/**
 * This class is responsible for returning the concrete implementation of the {@link UDRData} abstract class
 */
public class UDRDataFactory
{
	/**
	 * Initializes the concrete implementation of the {@link UDRData} abstract class
	 * @param metricInfo The MetricInfo is passed on to its appropriate concrete class 
	 */
		public static UDRData newUDRData( MetricInfo metricInfo )
		{
			// Virtual machines, storage blocks and volume snapshots each get their own data class.
			if(metricInfo.getObjectType() == MetricInfo.ObjectType.VIRTUAL_MACHINE ){
				
				return new VirtualServerUDRData( metricInfo);
			}
			else if (metricInfo.getObjectType() == MetricInfo.ObjectType.STORAGE_BLOCK ){
				
				return new VolumeUDRData(metricInfo);
			}else if(metricInfo.getObjectType() == MetricInfo.ObjectType.VOLUME_SNAPSHOT ){
				return new SnapshotUDRData(metricInfo);
			}
			
			// Any other object type yields null, so callers must check the result before
			// formatting or saving.
			return null;
			
		}
		
}

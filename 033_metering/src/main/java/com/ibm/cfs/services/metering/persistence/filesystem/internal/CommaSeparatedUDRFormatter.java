package com.ibm.cfs.services.metering.persistence.filesystem.internal;

import com.ibm.cfs.services.metering.persistence.stores.UDRData;
import com.ibm.cfs.services.metering.persistence.stores.UDRFormatter;

import java.util.Map;

/**
 * This class is responsible for formatting the UDR data to comma-separated string.
 * @see {@link UDRFormatter} interface implemented by this class, and {@link UDRData} for the UDR data in {@link SnapshotUDRData},{@link VirtualServerUDRData} and {@link VolumeUDRData}
 */
public class CommaSeparatedUDRFormatter implements UDRFormatter {

	private static final String DELIMITER = ",";

	@Override
	public String format(UDRData udr){
		// Fields go out in a fixed order: record number, start date, end date, start time, end
		// time and shift code, then the identifier count and its key,value pairs, then the
		// resource count and its pairs. For example, two identifiers and one resource give
		// "...,2,K1,V1,K2,V2,1,R1,0.5".
		StringBuilder record = new StringBuilder(1024);
		formatBasic(udr,record);
		formatIdentifiers(udr.getIdentifiers(),record);
		formatResources(udr.getResources(),record);
		String result = record.toString();
		// Every field is followed by a delimiter, so exactly one trailing comma is removed.
		if (result.endsWith(DELIMITER)) result = result.substring(0,result.length()-DELIMITER.length());
		return result;
	}

	
	private void formatBasic(UDRData udr, StringBuilder builder) {
		builder.append(udr.getRecNo()).append(DELIMITER);
		builder.append(udr.getStartDate()).append(DELIMITER);
		builder.append(udr.getEndDate()).append(DELIMITER);
		builder.append(udr.getStartTime()).append(DELIMITER);
		builder.append(udr.getEndTime()).append(DELIMITER);
		builder.append(udr.getShiftcode()).append(DELIMITER);
	}


	private void formatIdentifiers(Map<String, String> identifiers, StringBuilder builder) {
		// The count comes before the pairs so a reader knows how many fields follow. Pairs come
		// out in map iteration order, and a null value is written as "null".
		builder.append(identifiers.size()).append(DELIMITER);
		// Formatting each key and value pair separated by commas
		for ( Object o: identifiers.keySet()){
			String key = (String) o;
			String value = identifiers.get(o);
			builder.append(key).append(DELIMITER);
			builder.append(value).append(DELIMITER);
		}
		
	}

	private void formatResources(Map<String, Double> resources, StringBuilder builder) {
		builder.append(resources.size()).append(DELIMITER);
		// Formatting each key and value pair separated by commas
		for ( Object o: resources.keySet()){
			String key = (String) o;
			Double value = resources.get(o);
			builder.append(key).append(DELIMITER);
			builder.append(value).append(DELIMITER);
		}
	}
	
}

/*
 * Decides whether a datastore, given by name, may be used, based on a comma-separated include
 * list, an exclude list, or both. The static factory picks the filter type from which lists are
 * non-null and returns null when neither is given. Each list and each tested name is wrapped in
 * commas, so a plain substring search matches only whole names.
 */
package com.ibm.cfs.vmware.client.resources;

public class DatastoreFilter
{
	private static final String DATASTORE_NAME_SEPARATOR = ",";
	
	public static enum DatastoreFilterType {INCLUDE_LIST, EXCLUDE_LIST, INCLUDE_AND_EXCLUDE_LIST};
	
	private String includeFilter;
	private String excludeFilter;
	private DatastoreFilterType type;
	
	public static DatastoreFilter createDatastoreFilter(String includeFilter, String excludeFilter)
	{
		// When both lists are given the result is INCLUDE_AND_EXCLUDE_LIST. Callers get null, not
		// a filter, when both arguments are null.
		if (includeFilter != null && excludeFilter != null)
			return new DatastoreFilter(includeFilter, excludeFilter);
		else if (includeFilter != null)
			return new DatastoreFilter(includeFilter, DatastoreFilterType.INCLUDE_LIST);
		else if (excludeFilter != null)
			return new DatastoreFilter(excludeFilter, DatastoreFilterType.EXCLUDE_LIST);
		else 
			return null;
	}	
	
	private DatastoreFilter(String filter, DatastoreFilterType type)
	{
		this.type = type;
		switch (this.type)
		{
			case INCLUDE_LIST: 	
				this.includeFilter = sanitizeDatastoreString(filter);
				this.excludeFilter = null; break;
			case EXCLUDE_LIST: 	
				this.includeFilter = null; 
				this.excludeFilter = sanitizeDatastoreString(filter); break;
			// The combined type is built only by the two-list constructor, so this constructor has
			// nothing to set for it.
			default:
				break;
		}
	}
	
	private DatastoreFilter(String includeFilter, String excludeFilter)
	{
		this.type = DatastoreFilterType.INCLUDE_AND_EXCLUDE_LIST;
		this.includeFilter = sanitizeDatastoreString(includeFilter);
		this.excludeFilter = sanitizeDatastoreString(excludeFilter);
	}		
	
	public boolean isDatastoreAvailable(String datastoreName)
	{
		boolean isAvailable = false;
		switch (this.type)
		{
			case INCLUDE_LIST: 	
				isAvailable = isDatastoreInFilter(datastoreName, this.includeFilter);
				break; 
			case EXCLUDE_LIST: 	
				isAvailable = !isDatastoreInFilter(datastoreName, this.excludeFilter);
				break;
			case INCLUDE_AND_EXCLUDE_LIST:	
				// A name must appear in the include list and be absent from the exclude list, so a
				// name listed in both is rejected.
				isAvailable = isDatastoreInFilter(datastoreName, this.includeFilter) && (!isDatastoreInFilter(datastoreName, this.excludeFilter));
				break;
			default:  return false;
		}
		
		return isAvailable;
	}
	
	private static boolean isDatastoreInFilter(String datastoreName, String filter)
	{
		// Example: an include list ds1,ds2 is stored as ,ds1,ds2,. Testing ds2 searches for ,ds2,
		// and finds it at index 4, while testing ds searches for ,ds, and finds nothing.
		int filterIndex = filter.indexOf(sanitizeDatastoreString(datastoreName));
		if (-1 != filterIndex)
			return true;
		else
			return false;
	}
	
	// Wraps the name in separators so that only whole names match inside the filter list
	private static String sanitizeDatastoreString(String datastore)
	{
		StringBuilder strb = new StringBuilder(DATASTORE_NAME_SEPARATOR).append(datastore).append(DATASTORE_NAME_SEPARATOR);
		return strb.toString();
	}	
	
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder(256);
		
		buffer.append("[DatastoreFilter\n");
		buffer.append(new StringBuilder("includeFilter: ").append(this.includeFilter).append("\n").toString());
		buffer.append(new StringBuilder("excludeFilter: ").append(this.excludeFilter).append("\n").toString());
		buffer.append(new StringBuilder("type: ").append(this.type.toString()).append("\n").toString());
		buffer.append("]\n");
		
		return buffer.toString();
	}
}

package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Container for ordered list of StatsEntry Objects */
public class StatsData {
	
	
	private final List<StatsEntry> statsEntries;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	
	public StatsData(){
		statsEntries = new ArrayList<StatsEntry>();
	}
	
	public Iterator<StatsEntry> iterator() {
		return statsEntries.iterator();
	}
	
	public int size(){
		return statsEntries.size();
	}
	
	/** Append StatsEntry to the end of the internal list. If the internal list 
	 * already contains a StatsEntry Object of the same label, the new StatsEntry
	 * is not appended; instead its value is added into the existing entry's value
	 * (or the existing value becomes NaN if either value is NaN). */
	public boolean addEntry(StatsEntry statsEntry) throws IllegalArgumentException{
		if (statsEntry==null)throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.stats.entry"));
		String name = statsEntry.getLabel();
		
		//check whether entry should go onto the end of the list, or be added into existing entry
		if (statsEntries.size()>0){
			
			StatsEntry entry;
			for (Iterator it = statsEntries.iterator();it.hasNext();){
				entry = (StatsEntry)it.next();
				if(entry.getLabel().equals(name )){
					// Double.equals compares bit patterns, so NaN matches NaN here, unlike ==;
					// either NaN makes the merged value NaN.
					if (entry.getValue().equals(Double.NaN) || statsEntry.getValue().equals(Double.NaN)){
						//convert existing entry to N/A
						entry.setValue(Double.NaN); 
					} else {
						// Summing via BigDecimal of each toString adds the printed decimals, so
						// 0.1 plus 0.2 gives 0.3 rather than 0.30000000000000004.
						BigDecimal newValue = new BigDecimal(statsEntry.getValue().toString());  
						BigDecimal origValue = new BigDecimal(entry.getValue().toString());  
						Double added_newVal = origValue.add(newValue).doubleValue();
						entry.setValue(added_newVal); 
					}
					// A merged entry keeps its original position and the list size is unchanged.
					return true;
				}
			}
		} 
		return statsEntries.add(statsEntry);
	}
	
	/** each StatsEntry in the specified list is appended to the list, using the
	 * addEntry method.  See that method's javadoc for details. Returns true
	 * only if every addEntry call returned true. */
	
	public boolean addEntryList(List<StatsEntry> subStatsEntries) throws IllegalArgumentException{
		boolean addedAll = true;
		if (subStatsEntries==null)throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.stats.entry.list"));
		// A null element throws part-way, leaving earlier entries already added or merged.
		for (StatsEntry entry:subStatsEntries){
			// &= does not short-circuit, so every entry is still added after a false result.
			addedAll &= addEntry(entry);
		}
		
		return addedAll;
	}
	
	
	/** return the id by calling toString */
	public String getId(){
		return toString();
	}
	
	/** Obtain a read-only list that represents all stats data held in the 
	 * underlying container.  An empty list will be returned rather than null 
	 * if no entries exist in the underlying container.*/
	public List<StatsEntry>getList(){
		
		// This is a live view, so later additions show through it.
		return Collections.unmodifiableList(statsEntries);
	}

}

package com.ibm.cfs.core.resources.util;

import com.ibm.cfs.core.resources.Identifiable;

import java.util.Collection;

/**
 * This class is responsible for formatting lists of {@link Identifiable} objects.
 */
public class IdentifiableFormatter {

	/**
	 * Returns a string that represents the identifiers of the given list of Identifiable objects. For example, if the given list 
	 * contains two Identifiable objects with the identifiers resID1 and resID2, this method will return
	 * [resID1, resID2].
	 * @return a string that represents the identifiers of the given list of Identifiable objects.
	 */
	public static String toStringOfIDs(Collection<? extends Identifiable> identifiables){
		// A null collection yields null, not "[]".
		if(identifiables == null) return null;
		if(identifiables.isEmpty()) return "[]";
		StringBuilder buffer = new StringBuilder();
		buffer.append("[");
		for(Identifiable identifiable : identifiables){
			if(identifiable == null){
				buffer.append("[null object]");
			}
			else{
				buffer.append(identifiable.getId());
			}
			// Every element gets a trailing separator, and the replace below removes the last one.
			buffer.append(", ");
		}
		buffer.append("]");
		String list = buffer.toString();
		// Turns "[a, b, ]" into "[a, b]". A null element appears as "[null object]".
		return list.replace(", ]", "]");
	}

}

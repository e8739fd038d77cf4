package com.ibm.cfs.util;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Replaces a token in a property value with a given string.<br><br>Note that this requires
 * a full pass over all properties, since it must examine the value of each property.
 *
 */
public class PropertiesValueReplacer {
	
	/** The default enclosing delimiter for the token */
	public static final String DEFAULT_ENCLOSING_DELIM = "$";
	
	/** The token, composed of the delimiter with the string to replace inside */
	protected String token;
	
	/** the enclosing delimiter */
	protected String delim;
	
	/** the string between the delimiters */
	protected String toReplace;
	
	/**
	 * Constructor that uses the default $ as the enclosing delimiter
	 * 
	 * @param toReplace the string to replace
	 */
	public PropertiesValueReplacer(String toReplace) {
		this(DEFAULT_ENCLOSING_DELIM, toReplace);
	}
	
	/**
	 * Constructor that allows you to use a custom delimiter
	 * 
	 * @param enclosingDelim the enclosing delimiter for the string to replace
	 * @param toReplace the string to replace, enclosed by the given delimiter
	 */
	public PropertiesValueReplacer(String enclosingDelim, String toReplace) {
		// setToken works from its arguments, so it can run before the fields are assigned.
		setToken(toReplace, enclosingDelim);
		this.delim = enclosingDelim;
		this.toReplace = toReplace;
	}
	
	/**
	 * Get the inner string to replace
	 * 
	 * @return the string to replace
	 */
	public String getToReplace() {
		return toReplace;
	}
	
	/**
	 * Get the enclosing delimiter
	 * 
	 * @return the enclosing delimiter
	 */
	public String getEnclosingDelim() {
		return delim;
	}
	
	/**
	 * Set the value of the full token, using the given enclosing delimiter and the string to replace
	 * 
	 * @param toReplace the string to replace
	 * @param enclosingDelim the delimiter
	 */
	protected void setToken(String toReplace, String enclosingDelim) {
		// Delimiter "$" and string "HOME" give the token "$HOME$".
		token = enclosingDelim + toReplace + enclosingDelim;
	}
	
	/**
	 * Set the string to replace.  Calling this method will set the full token to use that string between
	 * the enclosing delimiter
	 * 
	 * @param toReplace the string to replace as a string
	 */
	public void setToReplace(String toReplace) {
		setToken(toReplace, this.delim);
		this.toReplace = toReplace;
	}
	
	/**
	 * Set the enclosing delimiter alone, using the existing string to replace.
	 * 
	 * @param enclosingDelim the enclosing delimiter
	 */
	public void setEnclosingDelim(String enclosingDelim) {
		// The current toReplace is kept, so only the delimiter around it changes.
		setToken(toReplace, enclosingDelim);
		this.delim = enclosingDelim;
	}

	/**
	 * Replace all values in the properties
	 * 
	 * @param props the properties to modify
	 * @param replacement the replacement value
	 * 
	 * @return true if the properties were modified
	 */
	public boolean replace(Properties props, String replacement) {
		
		// Null or empty properties return false without any work.
		if (props == null || props.isEmpty()) return false;
		boolean replaced = false;
	
		// iterate over all properties
		// find the value for a given key and replace 
		Enumeration<?> keys = props.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String val = props.getProperty(key);
			
			if (val.contains(token)) {
				// Only existing keys are overwritten, so the enumeration never sees new entries.
				props.setProperty(key, replaceAll(val, token, replacement));
				replaced = true;
			}
		}
	
		return replaced;
	}
	
	/**
	 * Literal string replacement in value, repeated until the string to replace no longer occurs,
	 * or done once when the replacement itself contains the string to replace.
	 * 
	 * @param target the value to modify
	 * @param toReplace the string to replace
	 * @param replacement the replacement value
	 * 
	 * @return the result
	 */
	protected String replaceAll(String target, String toReplace, String replacement) {
		String result = target;
		
		// iterate until all replacements are complete
		while (result.contains(toReplace)) {
			result = result.replace(toReplace, replacement);
			if (replacement.contains(toReplace)) break;
		}
		
		return result;
	}
}

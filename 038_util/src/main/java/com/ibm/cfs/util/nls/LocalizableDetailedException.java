package com.ibm.cfs.util.nls;

import java.util.Locale;

/**
 * Super interface implemented by the like-named object hierarchy of 
 * exception classes which provide detailed message support 
 */
public interface LocalizableDetailedException {
	/**
	 * Lets composites read a cause's texts whether it is checked or unchecked.
	 */
	public String getLocalizedMessage(Locale locale);
	
	public String getExplanation(Locale locale);
	
	public String getResponse(Locale locale);
}

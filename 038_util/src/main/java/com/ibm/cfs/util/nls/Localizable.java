/*
 * Gives an object a stable name plus a display string for a chosen locale.
 */
package com.ibm.cfs.util.nls;

import java.util.Locale;

public interface Localizable {

	public String name();
	
	public String toLocalizedString(Locale locale);
	
}

package com.ibm.cfs.cloud;

import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;

import java.util.Locale;

/**
 * Each CanonicalProperty represents a declared field within the CSKDefinedFields
 * properties of the virtualization layer (e.g. ovf file)
 */
public enum CanonicalProperty implements Localizable {

	/**
	 * Each constant holds the field name declared in the virtualization layer's CSKDefinedFields;
	 * the constant name itself is used only to build the localization key.
	 */
	CPU("cskCPU"),

	RAM("cskRAM"),

	STORAGE("cskStorage"),

	NETWORK("cskNetwork"),

	HOSTNAME("cskHostname"),

	IP_ADDRESS("cskIP");

	private final String name;

	private CanonicalProperty(String name) {
		this.name = name;
	}

	/**
	 * Returns the canonical property name that is declared within
	 * the virtualization layer.
	 *
	 * @return the canonical property name
	 */
	public String propertyName() {
		return name;
	}

	/**
	 * Returns the localized name appropriate for the current 
	 * locale.
	 * 
	 * @return the localized name
	 */
	@Override
	public String toString() {
		// Passes a null locale, so the text follows the JVM default locale and differs between
		// locales; propertyName() gives the fixed declared name.
		return toLocalizedString(null);
	}

	/**
	 * Convenience method for retrieving this possible value's
	 * localized name.
	 * 
	 * @param inputLocale - The locale whose localized name for this
	 * possible value is to be returned. If a null is passed, this 
	 * method will attempt to return the localized name for the JVM's
	 * default locale.
	 * 
	 * @return the localized name for this possible value.
	 */	
	@Override
	@SuppressWarnings("cast")
	public String toLocalizedString(Locale inputLocale) {
		
		// Build the i18n properties key.
		String key = new StringBuilder(((Object)this).getClass().getSimpleName())
				.append(".")
				.append(name())
				.toString(); // e.g. CanonicalProperty.CPU
		
		// Return the localized string.
		return Messages.getInstance().getString(inputLocale, key);
	}
	
}

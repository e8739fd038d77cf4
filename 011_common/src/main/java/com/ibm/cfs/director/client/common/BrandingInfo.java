/*
 * Resolves the display names for Director and VMControl from a branding properties file, keeping
 * them in one shared instance that is loaded when the class initializes. The constructor takes the
 * profile folder from a system property and the language from the default locale, and reload can
 * point it elsewhere later. load prefers the language-specific file, falls back to the default
 * file, and parses a replacements property. The getters supply fixed names for anything still
 * unset.
 */
package com.ibm.cfs.director.client.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class BrandingInfo {

	private static final BrandingInfo instance = new BrandingInfo();
	private static final String UNKNOWN = "Unknown";
	protected static final String DEFAULT_SKC_BRANDING_PROFILE_NAME = "branding.properties";   
	protected static final String SKC_BRANDING_PROFILE = "skc.branding.profile"; 
	protected static final String OEM_REPLACEMENTS_PROPERTY = "product.cloud.name.replacements";
	private String vmcontrolName;
	private String directorName;

	/*
	 * Loads the branding profile named by the skc.branding.profile system property
	 * for the default locale's language.
	 */
	private BrandingInfo() {
		load(Locale.getDefault().getLanguage(), System.getProperty(SKC_BRANDING_PROFILE));
	}

	public static BrandingInfo getInstance() {
		return instance;
	}
	
	public void reload(String lang, String brandProfileRoot) {
		load(lang, brandProfileRoot);
	}

	private void load(String lang, String brandProfileRoot)  {
		// A null root or language returns early and leaves any previously loaded names in place.
		if (brandProfileRoot == null || lang == null) {
			return;
		}

		Properties oemProps = new Properties();
		try {
			// Appends a separator, so "/opt/brand" becomes "/opt/brand/" before file names are
			// joined to it.
			if (!brandProfileRoot.endsWith("/") && !brandProfileRoot.endsWith("\\"))
				brandProfileRoot =  brandProfileRoot + "/";
			
			String defaultBrandPropPath = brandProfileRoot + DEFAULT_SKC_BRANDING_PROFILE_NAME;
			// For lang "fr" this is root + "branding_fr.properties".
			String brandPropPath = brandProfileRoot + 
									"branding_" + 
									lang + 
									".properties";
			
			if (!new File(brandPropPath).exists()) {
				brandPropPath = defaultBrandPropPath;
			}

			if (new File(brandPropPath).exists()) {
				InputStream is = new FileInputStream(brandPropPath);
				try {
					oemProps.load(is);
				} finally {
					is.close();
				}
				
				// A missing property defaults to "Unknown", which skips parsing.
				String replacements = oemProps.getProperty(OEM_REPLACEMENTS_PROPERTY, UNKNOWN).trim();
				if (!UNKNOWN.equals(replacements)) {
					// Splits on commas or semicolons into key:name pairs, so
					// "Director:Acme;VMControl:AcmeVM" sets both names. Keys are trimmed and
					// matched ignoring case, values are kept untrimmed, and pairs without exactly
					// one colon are ignored.
					String[] pairs = replacements.split(",|;");
					if ((pairs != null) && (pairs.length > 0)) {
						for (String pair : pairs) {
							String[] tmp = pair.split(":");
							if ((tmp != null) && (tmp.length == 2)) {
								if (tmp[0] != null && "Director".equalsIgnoreCase(tmp[0].trim())) {
									directorName = tmp[1];
								}
								if (tmp[0] != null && "VMControl".equalsIgnoreCase(tmp[0].trim())) {
									vmcontrolName = tmp[1];
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
		}
	}

	public String getVMControlName() {
		// Stores the fallback in the field, so a later reload without a VMControl entry still
		// returns it.
		if (vmcontrolName == null) {
			vmcontrolName = "IBM VMControl";
		}
		return vmcontrolName;
	}
    
	public String getDirectorName() {
		if(directorName == null) {
			directorName = "IBM Systems Director";
		}
		return directorName;
	}
}

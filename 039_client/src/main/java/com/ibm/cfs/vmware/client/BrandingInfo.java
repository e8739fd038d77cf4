/*
 * Keeps one shared instance that, when created, reads branding properties for the default locale's
 * language from the directory named by system property skc.branding.profile, and holds the vCenter
 * display name found there. reload repeats that read for a given language and directory.
 * getVCenterName returns the name found, or "VMWare" if none was found.
 */
package com.ibm.cfs.vmware.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class BrandingInfo {
	
	private final static BrandingInfo instance = new BrandingInfo();
	
	private final static String UNKNOWN = "Unknown"; //$NON-NLS-1$
	
	protected final static String DEFAULT_SKC_BRANDING_PROFILE_NAME = "branding.properties"; //$NON-NLS-1$
	
	protected final static String SKC_BRANDING_PROFILE = "skc.branding.profile"; //$NON-NLS-1$
	
	protected static final String OEM_REPLACEMENTS_PROPERTY = "product.cloud.name.replacements"; //$NON-NLS-1$
		
	private String vCenterName;
	
	private BrandingInfo(){
		load( Locale.getDefault().getLanguage(), System.getProperty(SKC_BRANDING_PROFILE) );
	}
	
	public static BrandingInfo getInstance(){		
		return instance;
	}
	
	public void reload(String lang, String brandProfileRoot ){
		load( lang, brandProfileRoot );
	}
	
	/**
	 * Tries branding_<lang>.properties first, then branding.properties. The replacements value is
	 * split on commas or semicolons, then each pair on a colon. For "foo:bar;vCenter:MyCloud" the
	 * second pair matches, ignoring case, and sets vCenterName to "MyCloud" without trimming it.
	 * Pairs that do not have exactly two parts are skipped. A missing file, key or match, or an
	 * IOException, leaves the earlier name in place.
	 */
	private void load( String lang, String brandProfileRoot ){
		if( brandProfileRoot != null && lang != null ){
			Properties oemProps = new Properties();
			try {
				
				// Appends a separator so that a root given without one still joins correctly to
				// the file names.
				if( !brandProfileRoot.endsWith("/") && !brandProfileRoot.endsWith("\\") ){ //$NON-NLS-1$
					brandProfileRoot += "/"; //$NON-NLS-1$
				}
				
				String defaultBrandPropPath = brandProfileRoot + DEFAULT_SKC_BRANDING_PROFILE_NAME;				
				String brandPropPath = brandProfileRoot + "branding_" + lang + ".properties"; //$NON-NLS-1$ //$NON-NLS-2$
				if( !new File(brandPropPath).exists() ){
					brandPropPath = defaultBrandPropPath;					
				}	
				if( new File(brandPropPath).exists() ){
					InputStream is = new FileInputStream(brandPropPath);
					try {
						oemProps.load( is );
					} finally {
						is.close();
					}
			
					String replacements = oemProps.getProperty(OEM_REPLACEMENTS_PROPERTY, UNKNOWN ).trim();
			
					if( !UNKNOWN.equals(replacements) ){
						String[] pairs = replacements.split(",|;"); //$NON-NLS-1$
						 
						if( pairs != null && pairs.length > 0 ){						
							for( String pair: pairs )	{
								String[] tmp = pair.split(":"); //$NON-NLS-1$								
								if( tmp != null && tmp.length == 2 && tmp[0] != null ) {
									 if( Constants.VMWARE.equalsIgnoreCase(tmp[0].trim()) || "vCenter".equalsIgnoreCase(tmp[0].trim()) ){ //$NON-NLS-1$
										 vCenterName = tmp[1];
										 return;
									 }							
								}							
							} 
						}
					}	
				}
			} catch (IOException e) {				
			}
		}
	}

	public String getVCenterName() {
		// The fallback is stored, so later calls keep returning it until a reload finds a match.
		if( vCenterName == null ){
			vCenterName = "VMWare"; //$NON-NLS-1$
		}
		return vCenterName;
	}
	 
}

/*
 * Loads product identity and branding once per process and serves it to the rest of the
 * application through a single shared instance. Version comes from a classpath product manifest,
 * while display names, vendor name, name replacements and image paths come from a branding
 * properties file. That file is read either from the classpath or from an external folder named by
 * a system property. A language-specific branding file is preferred, with a fallback to the
 * profile's default file. Image bytes are kept in static fields and read only while still null, so
 * a later reload refreshes the text values but keeps the images already loaded.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Log;
import com.ibm.cfs.core.internal.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class ProductInfo
{
    /**
     * Created during class initialisation, so the constructor's load runs before the first
     * getInstance call can return.
     */
    private final static ProductInfo instance = new ProductInfo();
    
    private final static String PRODUCT_PROPERTIES = "/product.properties";
    private final static String UNKNOWN = "Unknown";
    private final static String NAME_PROPERTY = "name";
    private final static String SHORT_NAME_PROPERTY = "shortname";
    private final static String VERSION_PROPERTY = "version";
    protected final static String OEM_VENDOR_NAME_PROPERTY = "product.vendor.name";
    protected final static String OEM_NAME_PROPERTY = "product.name";
    protected final static String OEM_SHORT_NAME_PROPERTY = "product.short.name";
    protected final static String OEM_REPLACEMENTS_PROPERTY = "product.cloud.name.replacements";
    protected final static String OEM_SPLASH_PROPERTY = "product.splash.image";
    protected final static String OEM_ICON_PROPERTY = "product.16px.icon";
    protected final static String OEM_MEDIUM_ICON_PROPERTY = "product.32px.icon";
    protected final static String OEM_LARGE_ICON_PROPERTY = "product.48px.icon";
    protected final static String OEM_VENDOR_ICON_PROPERTY = "product.vendor.icon";
    

    // system property naming an external branding profile folder to load instead of the default one
    protected final static String SKC_BRANDING_PROFILE = "skc.branding.profile" ;  
    // classpath folder holding the default product branding graphics and metadata
    protected final static String DEFAULT_SKC_BRANDING_PROFILE_PATH = "/brand/" ;
    // name of the default branding properties file inside a branding profile folder
    protected final static String DEFAULT_SKC_BRANDING_PROFILE_NAME = "branding.properties" ;  
    
    private String version;
    private String shortname;
    private String name;
    private String fullName;
    private String vendorName;
    private String replacements;
    /**
     * These image fields are static and filled only while null, so reload never replaces an image
     * that was already loaded.
     */
    private static byte [] spash;
    private static byte [] icon;
    private static byte [] vendorIcon;
    private static byte [] mediumIcon;
    private static byte [] largeIcon;
    private static byte [] vendor;
    
	private ProductInfo()
    {
		/* Get the brand profile to be loaded as a system property */
		boolean isSetBrandProfileSysProp = true;	
		// An external profile path makes load treat the root as a file system folder; without it,
		// the classpath folder "/brand/" is used.
		String brandProfilePath = System.getProperty(SKC_BRANDING_PROFILE);	
		if ( brandProfilePath == null ){
			brandProfilePath = DEFAULT_SKC_BRANDING_PROFILE_PATH;
			isSetBrandProfileSysProp = false;
		}
    	// The language code, e.g. "en", selects the branding file, such as branding_en.properties.
    	String lang = Locale.getDefault().getLanguage();
        try
        {
        	load(lang, brandProfilePath, isSetBrandProfileSysProp);       	
        } finally {}
    }
	
    public static ProductInfo getInstance()
    {
        return instance;
    }
    
    public void reload(String lang, String brandProfileRoot, boolean isAbsolutePath){
    	load(lang, brandProfileRoot, isAbsolutePath);
    }
    
    /**
     * Reads the manifest, then the branding file for lang, then fills the fields; on an
     * IOException a warning is logged and each text field falls back to the "Unknown" default.
     */
    private void load(String lang, String brandProfileRoot, boolean isAbsolutePath)
    {
    
        Properties props = new Properties();
        Properties oemProps = new Properties();
        try
        {
            // load the product manifest
        	props.load(ProductInfo.class.getResourceAsStream(PRODUCT_PROPERTIES));
            
        	// Ensures the root ends with a separator before file names are appended, e.g.
        	// "/opt/brand" becomes "/opt/brand/".
        	if ( !brandProfileRoot.endsWith("/") && ! brandProfileRoot.endsWith("\\")){
        		brandProfileRoot = brandProfileRoot + "/";
        	}      	
        	
        	/* Prefer the language specific branding properties file, e.g. branding_en.properties */
        	
        	//branding properties filePath
        	String defaultBrandPropPath = brandProfileRoot + DEFAULT_SKC_BRANDING_PROFILE_NAME;
        	String brandPropPath = brandProfileRoot + "branding_" + lang + ".properties";
        	
        	InputStream is = null;
        	if ( isAbsolutePath ){
        		
        		/* No language specific file in the external brand profile, fall back to its default file */
        		if ( !( new File(brandPropPath)).exists()) {
        			brandPropPath = defaultBrandPropPath;
        		}
        		
        	
            	// If neither the language file nor the default file exists in the external folder,
            	// is stays null.
            	if ( ( new File(brandPropPath)).exists()) {        	
            		is = new FileInputStream(brandPropPath);
            	}
            	
            	if (is == null ){
            		Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.brandinfo.couldnot.load", brandPropPath));
            		// Redirects the final fallback to the classpath default branding file, so the
            		// load below can still find properties.
            		defaultBrandPropPath = DEFAULT_SKC_BRANDING_PROFILE_PATH + DEFAULT_SKC_BRANDING_PROFILE_NAME;
            	}
            	
        	}else {
                is = ProductInfo.class.getResourceAsStream(brandPropPath);
        	}
        	
        	//Fall back to the default brand properties
        	if (is == null ){
                is = ProductInfo.class.getResourceAsStream(defaultBrandPropPath);
        	}
            // oemProps comes from the language file, the profile default or the classpath default,
            // in that order of preference.
            oemProps.load(is);
            is.close();
        }
        catch (IOException e)
        {
        	Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.productinfo.couldnot.load"));
        }

        version = props.getProperty(VERSION_PROPERTY, UNKNOWN).trim();
        shortname = oemProps.getProperty(OEM_SHORT_NAME_PROPERTY, UNKNOWN).trim();
        replacements = oemProps.getProperty(OEM_REPLACEMENTS_PROPERTY, UNKNOWN).trim();
        // A branding short name takes precedence; the manifest "shortname" is used only when
        // branding gives none.
        if(shortname.equals(UNKNOWN))
            shortname = props.getProperty(SHORT_NAME_PROPERTY, UNKNOWN).trim();
        name = oemProps.getProperty(OEM_NAME_PROPERTY, UNKNOWN).trim();
        if(name.equals(UNKNOWN))
            name = props.getProperty(NAME_PROPERTY, UNKNOWN).trim();
        // Combines the resolved name and the manifest version, e.g. "Cloud" and "2.1" give "Cloud
        // 2.1".
        fullName = name + " " + version;
        vendorName = oemProps.getProperty(OEM_VENDOR_NAME_PROPERTY, UNKNOWN).trim();
        if ( spash == null ){
            // Image paths are relative to the profile root; when the branding file names no image,
            // a fixed path under "images/" is used.
            spash = loadBytes( brandProfileRoot + oemProps.getProperty(OEM_SPLASH_PROPERTY, "images/product.splash.png"));
        }
        if ( vendorIcon == null ){
            vendorIcon = loadBytes( brandProfileRoot + oemProps.getProperty(OEM_VENDOR_ICON_PROPERTY, "images/product.vendor.png"));
        }
        if ( icon == null ){
            icon = loadBytes( brandProfileRoot + oemProps.getProperty(OEM_ICON_PROPERTY, "images/product.icon.16x16.png"));
        }
        if ( largeIcon == null ){
            largeIcon = loadBytes( brandProfileRoot + oemProps.getProperty(OEM_LARGE_ICON_PROPERTY, "images/product.icon.48x48.png"));
        }
        if ( mediumIcon == null ){
            mediumIcon = loadBytes( brandProfileRoot + oemProps.getProperty(OEM_MEDIUM_ICON_PROPERTY, "images/product.icon.32x32.png"));
        }
        if ( vendor == null ){
            vendor = loadBytes( brandProfileRoot + oemProps.getProperty(OEM_VENDOR_ICON_PROPERTY, "images/product.vendor.png"));
        }
    }

    public String getVersion()
    {
        return version;
    }

    public String getShortname()
    {
        return shortname;
    }

    public String getName()
    {
        return name;
    }

    public String getFullName()
    {
        return fullName;
    }
    
    public String getReplacementsPropKey(){
    	return OEM_REPLACEMENTS_PROPERTY;
    }
    
    public String getReplacements(){
    	return this.replacements;
    }

    public String getVendorName()
    {
        return vendorName;
    }
    
    public byte [] getVendorIcon()
    {
        return vendorIcon;
    }
    
    public byte [] getSplash()
    {
        return spash;
    }
    
    public byte [] getIcon()
    {
        return icon;
    }
    
    public byte [] getLargeIcon(){
    	return largeIcon;
    }
    
    public byte [] getMediumIcon(){
    	return mediumIcon;
    }
    
    /**
     * Returns the whole content of fileName as bytes, or null when it cannot be opened or read;
     * failures are logged only at the finest level.
     */
    private byte[] loadBytes(String fileName){
        byte[] image = null;
        InputStream is;
		try {
			is = ProductInfo.class.getResourceAsStream(fileName);
			// A name that is not a classpath resource is opened as a file; a missing file raises
			// FileNotFoundException, which the catch below turns into a null result.
			if (is == null){
				is = new FileInputStream(fileName);
			}
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read = 0;
            // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
            while ((read=is.read(buf))!= -1) {
                    bos.write(buf, 0, read);
            }
            is.close();
            image = bos.toByteArray();
		} catch (IOException e) {
			Log.getInstance().finest("LOAD BYTES FROM FILE EXCEPTION: " + e.getMessage());
		}
        return image;
    }

    @Override
    public String toString()
    {
        return getFullName();
    }
}

/*
 * Resolves the name shown in place of "OpenStack" from a branding properties file under a root
 * directory. One instance is built when the class initializes, using the default locale's language
 * and the root from the skc.branding.profile system property. reload repeats the lookup with
 * values the caller gives. load sets the name only when it finds a mapping for OpenStack, so a
 * later load without one keeps the earlier name. getOpenStackName supplies "OpenStack" while
 * nothing has been set.
 */
package com.ibm.cfs.openstack.client;

import com.ibm.cfs.openstack.client.impl.internal.Log;
import com.ibm.cfs.openstack.client.impl.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BrandingInfo {
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    private static final Logger logger = Log.getInstance();
    
    private static final BrandingInfo instance = new BrandingInfo();
    
    private static final String UNKNOWN = "Unknown";
    
    protected static final String DEFAULT_SKC_BRANDING_PROFILE_NAME = "branding.properties";
    
    /**
     * The system property holding the branding profile root directory.
     */
    protected static final String SKC_BRANDING_PROFILE = "skc.branding.profile";
    /**
     * The replacements of the branding elements.
     */
    protected static final String OEM_REPLACEMENTS_PROPERTY = "product.cloud.name.replacements";
    
    private String openStackName;

    private BrandingInfo() {
        load(Locale.getDefault().getLanguage(), System.getProperty(SKC_BRANDING_PROFILE));
    }
    
    public static BrandingInfo getInstance() {
        return instance;
    }

    public void reload(String lang,String brandProfileRoot) {
        load(lang, brandProfileRoot);
    }
    
    /**
     * Reads the OpenStack name replacement from the branding properties under the given root,
     * preferring the language specific file over the default one.
     */
    private void load(String lang,String brandProfileRoot) {
        // With no root or no language nothing is read, so the name stays as it was.
        if ((brandProfileRoot == null) || (lang == null)) {
            return;
        }
        Properties oemProps = new Properties();
        InputStream is = null;
        try {
            // Ensures a separator comes before the file name, e.g. root "/opt/brand" with language
            // "fr" gives "/opt/brand/branding_fr.properties".
            if (!brandProfileRoot.endsWith("/") && !brandProfileRoot.endsWith("\\")) {
                brandProfileRoot = brandProfileRoot + "/";
            }

            String defaultBrandPropPath = brandProfileRoot + DEFAULT_SKC_BRANDING_PROFILE_NAME;
            String brandPropPath = brandProfileRoot + "branding_" + lang + ".properties";
            // The language file wins; without it the shared branding.properties is used, and if
            // that is absent too no name is set.
            if (!new File(brandPropPath).exists()) {
                brandPropPath = defaultBrandPropPath;
            }

            if (new File(brandPropPath).exists()) {
                is = new FileInputStream(brandPropPath);
                oemProps.load(is);
                is.close();
                is = null;

                // A missing property returns the "Unknown" sentinel, which skips parsing; a value
                // that is literally "Unknown" is skipped the same way.
                String replacements = oemProps.getProperty(OEM_REPLACEMENTS_PROPERTY, UNKNOWN).trim();
                if (!UNKNOWN.equals(replacements)) {
                    // break into multiple replacements delimited by ',' or ';'
                    String[] pairs = replacements.split(",|;");
                    if ((pairs != null) && (pairs.length > 0)) {
                        for (String pair : pairs) {
                            // E.g. "Nova:Compute;openstack: MyCloud" gives the pairs
                            // "Nova:Compute" and "openstack: MyCloud". The second key matches,
                            // ignoring case and surrounding spaces, and the name becomes "
                            // MyCloud" because the value is not trimmed. A pair like "a:b:c"
                            // splits into three parts and is ignored.
                            String[] tmp = pair.split(":");
                            // Need to keep each replacement a key:value pair
                            if ((tmp != null) && (tmp.length == 2)) {
                                if (tmp[0] != null) {
                                    if ("OpenStack".equalsIgnoreCase(tmp[0].trim())) {
                                        openStackName = tmp[1];
                                        // The first matching pair wins; later OpenStack entries
                                        // are not read.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (IOException e) {
            // A read failure is only logged, and the name keeps its previous value.
            logger.log(Level.WARNING, MESSAGES.getDetailedMessage("log.warning.branding.properties.not.loaded",
                    new Object[] { e.getLocalizedMessage() }), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing more can be done here
                }
            }
        }
    }
    
    public String getOpenStackName() {
        // If the OpenStack name has not been set through the branding properties file, (custom branding),
        // default to "OpenStack".
        if (this.openStackName == null) {
            // The default is stored in the field, so it stays until a later load finds a mapping.
            this.openStackName = "OpenStack";
        }
        return openStackName;
    }
}

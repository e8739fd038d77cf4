/*
 * Applies localized descriptions and categories to deployment properties from two bundle families:
 * a general "customization" bundle under the ova-general-translations directory and a bundle named
 * by the appliance ID under ova-translations. Each bundle is loaded through a temporary class
 * loader rooted at its directory, using the standard ResourceBundle locale fallback, and a bundle
 * that cannot be found becomes null. For each property the general bundle is applied first and the
 * appliance bundle second, so an appliance entry overrides a general one for the same key.
 */
package com.ibm.cfs.cloud.vmc.util.internal;

import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Translator {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static final String TRANSLATION_HOME = FileUtils.getCFSHome() + "ova-translations";
	private static final String CUSTOMIZATION_TRANSLATION_HOME = FileUtils.getCFSHome() + "ova-general-translations";
	private static final String OVF_CATEGORY = "category";
	private static final String TRANSLATION_GENERAL = "customization";
	
	public static boolean translate(Locale locale, List<DeploymentProperty> deploymentProperties, String applianceId) {

		ResourceBundle genericResourceBundle = getResourceBundle(CUSTOMIZATION_TRANSLATION_HOME, locale, TRANSLATION_GENERAL);
		ResourceBundle specificResourceBundle = getResourceBundle(TRANSLATION_HOME, locale, applianceId);
		// Returns false only when neither bundle exists; true does not mean any property actually
		// changed.
		if (genericResourceBundle == null && specificResourceBundle == null) {
			return false;
		}

		for (DeploymentProperty property: deploymentProperties) {
			translateDescription(genericResourceBundle, property);
			translateDescription(specificResourceBundle, property);
			translateCategory(genericResourceBundle, property);
			translateCategory(specificResourceBundle, property);
		}
		return true;
	}


	/**
	 * Returns null, after logging, when the directory path cannot become a URL or no bundle with
	 * that base name is found there.
	 */
	private static ResourceBundle getResourceBundle(String path, Locale locale, String id) {
		File translationDirectory = new File(path);
		
		URI uri = translationDirectory.toURI();
		URL url = null;
		try {
			url = uri.toURL();
		} catch (MalformedURLException e) {
				Log.getInstance().warning(MESSAGES.getDetailedMessage("log.info.translator.path.not.proper.format"));
				return null;
		}
		URLClassLoader loader = new URLClassLoader(new URL[] { url });
		ResourceBundle resourceBundle = null;
		try {
			// getBundle tries less specific candidates, e.g. fr_CA then fr and eventually the base
			// file, before throwing.
			resourceBundle = ResourceBundle.getBundle(id, locale, loader);
		} catch (MissingResourceException e) {		
				Log.getInstance().info(MESSAGES.getString("log.info.translator.nodefault.locale.requested.no.translation.file.found", id, translationDirectory.getAbsolutePath(), BrandingInfo.getInstance().getDirectorName()));
		} finally {
			try {
				loader.close();
			} catch (IOException e) {
				// The bundle is already loaded; nothing else depends on the loader.
			}
		}
		return resourceBundle;
	}
	
	private static boolean translateDescription(ResourceBundle resourceBundle, DeploymentProperty property) {
		String propertyId = property.getName();
		if (propertyId != null && resourceBundle != null) {
			try {
				// The description key is the bare property name; a missing key leaves the existing
				// description untouched and is only logged at info level.
				property.setDescription(resourceBundle.getString(propertyId));
				return true;
			}
			catch (MissingResourceException e) {
				Log.getInstance().info(MESSAGES.getString("log.info.translator.nodefault.locale.requested.no.translation", property.getName()));
			}
		}		
		return false;
	}
	
	private static boolean translateCategory (ResourceBundle resourceBundle, DeploymentProperty property) {
		String propertyId = property.getName();
		if (propertyId != null && resourceBundle != null) {
			try {
				// Categories use the property name plus ".category", so property "hostname" reads
				// key "hostname.category".
				property.setCategory(resourceBundle.getString(propertyId+"."+OVF_CATEGORY));
				return true;
			}
			catch (MissingResourceException e) {
				Log.getInstance().info(MESSAGES.getString("log.info.translator.nodefault.locale.requested.no.translation", property.getName()));
			}
		}
		return false;
	}
}

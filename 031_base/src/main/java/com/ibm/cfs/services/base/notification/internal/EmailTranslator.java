/*
 * Loads the subject and body of a named email template as a resource bundle from a directory under
 * FileUtils.getCFSHome(). The nls subdirectory is searched for any locale other than the JVM
 * default, and the plain email directory for the default locale. A short-lived URLClassLoader over
 * that directory is handed to ResourceBundle.getBundle and closed once the lookup ends. The method
 * returns null when the directory URL is malformed, or when the bundle or either key is missing.
 */
package com.ibm.cfs.services.base.notification.internal;

import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class EmailTranslator {
	
	private static final String TRANSLATION_HOME =FileUtils.getCFSHome()+ "email/nls";
	private static final String NON_TRANSLATION = FileUtils.getCFSHome()+ "email";

	public static LocalizedEmail translate(String emailTemplate, Locale locale) {
		String translationDir = null;
		
		// translations live in the nls folder; the default locale uses the plain email folder
		if (!locale.equals(Locale.getDefault()))
			translationDir = TRANSLATION_HOME;		
		else
			translationDir = NON_TRANSLATION;
		
		File translationDirectory = new File(translationDir);
		
		URI uri = translationDirectory.toURI();
		URL url = null;
		try {
			url = uri.toURL ();
		} catch (MalformedURLException e) {
		    Log.getInstance().severe("Incorrect format for the email templates.");
		    return null;
		}
		URLClassLoader loader = new URLClassLoader(new URL[] {url});
		try {
			// getBundle walks the usual candidate chain, so for fr_CA it tries fr_CA, then fr,
			// then the default locale, then the bare base name.
			ResourceBundle resourceBundle = ResourceBundle.getBundle(emailTemplate, locale, loader);
			String body = resourceBundle.getString("com.ibm.cfs.email.body");
			// getString throws MissingResourceException when a key is absent, so a bundle lacking
			// either key also ends in null.
			String subject = resourceBundle.getString("com.ibm.cfs.email.subject");
			return new LocalizedEmail(subject, body, locale);
		}catch (MissingResourceException e) {
			// not translated yet
			return null;
		} finally {
			try {
				// This runs on every exit path, including the normal return and the null return.
				loader.close();
			} catch (IOException e) {
				// The bundle is already loaded; nothing else depends on the loader.
			}
		}
	}
}

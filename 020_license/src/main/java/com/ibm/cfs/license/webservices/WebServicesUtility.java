/*
 * Static helpers that turn request headers into a locale or a charset name. Each falls back to the
 * JVM default when the header is absent, a wildcard, or in a shape it cannot split.
 */
package com.ibm.cfs.license.webservices;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

public class WebServicesUtility {

	private static final String ACCEPT_ANY_HEADER = "*";

	// Builds a locale from the first entry of an Accept-Language style string
	public static Locale parseLocaleString(String localeString) {
		// Example: "en-US;q=0.8, fr" keeps "en-US;q=0.8", strips it to "en-US" and returns
		// Locale("en", "US"). A ";" at position zero is not stripped.
		if (localeString != null) {
			String[] languageSegments = localeString.trim().split(",");
			
			if (languageSegments != null && languageSegments.length > 0) {
				String localeCandidate = languageSegments[0];
				
				if (localeCandidate.trim().equals(ACCEPT_ANY_HEADER)) {
					return Locale.getDefault();
				}
				
				if (localeCandidate.indexOf(";") > 0) {
					localeCandidate = localeCandidate.substring(0, localeCandidate.indexOf(";"));
				}

				if (localeCandidate.contains("-")) {
					String[] languageCountryArray = localeCandidate.split("-");
					// Tags with three or more parts, such as "zh-Hant-TW", fall through and become
					// the language of a single Locale.
					if (languageCountryArray.length == 2) {
						return new Locale(languageCountryArray[0], languageCountryArray[1]);
					}
				}
				return new Locale(localeCandidate);
			}
		}
		
		return Locale.getDefault();
	}
	
	// Picks the locale of the first acceptable language, or the default locale
	public static Locale getRequestedLocale(List<Locale> acceptLanguageList) {
		String languague;
		String[] languageCountryArray;

		if (acceptLanguageList == null || acceptLanguageList.isEmpty()) {
			return Locale.getDefault();
		} else if (acceptLanguageList.size() == 1) {
			Locale temp = acceptLanguageList.get(0);
			// The wildcard is only recognized when it is the sole entry; after the first entry it
			// is ignored.
			if (temp.getLanguage().equals(ACCEPT_ANY_HEADER)) {
				return Locale.getDefault();
			}
		}

		languague = acceptLanguageList.get(0).getLanguage();
		// A hyphenated language with exactly two parts is split into language and country, and any
		// other hyphenated form gives the default.
		if (languague.contains("-")) {
			languageCountryArray = languague.split("-");
			if (languageCountryArray.length == 2) {
				return new Locale(languageCountryArray[0], languageCountryArray[1]);
			} else {
				return Locale.getDefault();
			}
		} else {
			// The first locale is returned as given, and later entries and their weights are
			// ignored.
			return acceptLanguageList.get(0);
		}
	}

	public static String getCharset(HttpHeaders headers) {
		MediaType mediaType = headers.getMediaType();
		if (mediaType == null) {
			return Charset.defaultCharset().toString();
		}
		// Taken from the Content-Type parameter, so "text/plain; charset=ISO-8859-1" gives
		// "ISO-8859-1". The name is returned as written, without checking it against known
		// charsets.
		String charset = mediaType.getParameters().get("charset");
		if (charset == null) {
			return Charset.defaultCharset().toString();
		}
		return charset;
	}
}

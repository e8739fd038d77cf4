/*
 * Derives request settings from HTTP data: a Locale from a raw Accept-Language string or from an
 * already parsed list, and the charset of the request body. Each falls back to the JVM default
 * locale or charset when the input is missing or is the "*" wildcard.
 */
package com.ibm.cfs.api.utils;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

public class WebServicesUtility {

	private final static String ACCEPT_ANY_HEADER = "*";
	
	public static Locale parseLocaleString(String localeString){
		
		if(localeString != null){
			// Only the first comma-separated entry is used, which is the client's first listed
			// language.
			String [] languageSegments = localeString.trim().split(",");
			if(languageSegments != null && languageSegments.length > 0){
				String localeCandidate = languageSegments[0];
				if(localeCandidate.trim().equals(ACCEPT_ANY_HEADER)){
					return Locale.getDefault();
				}
				// A quality suffix is removed, so "en-US;q=0.8" becomes "en-US"; the check for > 0
				// leaves a leading ';' in place.
				if(localeCandidate.indexOf(";") > 0){
					localeCandidate = localeCandidate.substring(0, localeCandidate.indexOf(";"));
				}
				if(localeCandidate.contains("-")){
					String[] languageCountryArray = localeCandidate.split("-");
					// "en-US" gives Locale("en","US"); a tag with more parts, such as three, falls
					// through and is used whole as the language.
					if(languageCountryArray.length == 2){
						return new Locale(languageCountryArray[0], languageCountryArray[1]);
					}
				}
				return new Locale(localeCandidate);
			}			
		}
		
		return Locale.getDefault();
	}
	
	public static Locale getRequestedLocale(List<Locale> acceptLanguageList){
		
		if(acceptLanguageList != null && !acceptLanguageList.isEmpty()){
			// The "*" wildcard gives the default locale only when it is the sole entry.
			if(acceptLanguageList.size() == 1){
				Locale temp = acceptLanguageList.get(0);
				if(temp.getLanguage().equals(ACCEPT_ANY_HEADER)){
					//accept any value, so use the default locale of the run time.
					return Locale.getDefault();
				}
			}
			String languague = acceptLanguageList.get(0).getLanguage();
			// A language holding a dash is split into language and country; if it does not split
			// into exactly two parts, the default locale is returned.
			if(languague.contains("-")){ //language still holds a language-country tag
				String[] languageCountryArray = languague.split("-");
				if(languageCountryArray.length == 2){
					return new Locale(languageCountryArray[0], languageCountryArray[1]);
				}
				return Locale.getDefault();
			}
			return acceptLanguageList.get(0);
		}
		
		return Locale.getDefault();
	}
	
	public static String getCharset(HttpHeaders headers) {
		MediaType mediaType = headers.getMediaType();
		if (mediaType == null) {
			return Charset.defaultCharset().toString();
		}
		// The charset comes from the charset parameter of the request Content-Type; if there is
		// none, the JVM default charset name is returned.
		String charset = mediaType.getParameters().get("charset");
		if (charset == null) {
			return Charset.defaultCharset().toString();
		}
		return charset;
	}
	
}

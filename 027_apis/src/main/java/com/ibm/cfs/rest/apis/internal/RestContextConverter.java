/*
 * Builds the RestContext handed to REST filters from a Restlet request, filling in only the
 * locale, which comes from the client's accepted-language preferences. The locale falls back to
 * the JVM default when there is no preference, when a lone wildcard is given, or when the first
 * tag cannot be split into language and country.
 */
package com.ibm.cfs.rest.apis.internal;

import com.ibm.cfs.rest.apis.RestContext;

import java.util.List;
import java.util.Locale;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Language;
import org.restlet.data.Preference;

/**
 * Converter class to generate a RestContext object from information in a request & response
 */
public class RestContextConverter {

    private static final String ACCEPT_ANY_HEADER = "*";

    private Request  request  = null;
    private Response response = null;

    public RestContextConverter(Request request, Response response) {
        this.request  = request;
        this.response = response;
    }

    public RestContext convert() {
        RestContext restContext = new RestContext();
        restContext.setLocale(getRequestedLocale(request.getClientInfo().getAcceptedLanguages()));
        return restContext;
    }

    /**
     * Only the first list entry is used: "fr-CA" gives Locale("fr","CA"), "de" gives Locale("de"),
     * and "zh-Hant-TW" splits into three parts, so it falls back to the default.
     */
    private Locale getRequestedLocale(List<Preference<Language>> acceptLanguageList) {

        if ((acceptLanguageList == null) || (acceptLanguageList.isEmpty())) {
            // If there is no user preference, use the default locale
            return Locale.getDefault();
        }

        // The wildcard is only caught when it is the sole entry; with "*" followed by others, "*"
        // has no dash and becomes new Locale("*").
        if (acceptLanguageList.size() == 1) {
            String temp = acceptLanguageList.get(0).getMetadata().getName();
            if (temp.equals(RestContextConverter.ACCEPT_ANY_HEADER)) {
                return Locale.getDefault();
            }
        }

        // For now just support the first element of the locale list
        String languague = acceptLanguageList.get(0).getMetadata().getName();
        if (languague.contains("-")) {
            String[] languageCountryArray = languague.split("-");
            if (languageCountryArray.length == 2) {
                return new Locale(languageCountryArray[0], languageCountryArray[1]);
            } else {
                return Locale.getDefault();
            }
        } else {
            return new Locale(languague);
        }
    }
}

package com.ibm.cfs.rest.apis;

import java.util.Locale;

/**
 * Generic exchange object for a methods filter.
 */
public class RestContext {

    /**
     * Filled from the request's accepted languages before each filter runs.
     */
    private Locale locale;
    /**
     * Null means no error; a non-null value is sent as the response body when a filter stops the
     * request.
     */
    private String error;

    /**
     * Retrieves the request locale.
     *
     * @return The locale.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Sets the request locale.
     *
     * @param locale the locale set.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * Retrieves the error message to send in the response.
     *
     * @return The error.
     */
    public String getError() {
        return error;
    }

    /**
     * Sets the error message to send in the response.
     *
     * @param error set the error message.
     */
    public void setError(String error) {
        this.error = error;
    }
}

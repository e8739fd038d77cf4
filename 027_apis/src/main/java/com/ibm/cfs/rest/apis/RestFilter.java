package com.ibm.cfs.rest.apis;

/**
 * Filter interface to act as a pre-processor for method handling
 * using the RestContext to share information between filter instances or with the
 * final method invocation.
 */
public interface RestFilter {

	/**
	 * Enumeration class to identify the type of filter.
	 */
    public enum FilterType {
        // Identifies the license key filter.
        LICENSEKEY("LICENSE_KEY");

        /**
         * The value toString returns, so LICENSEKEY prints as "LICENSE_KEY" rather than its
         * constant name.
         */
        private String attribute;

        FilterType(String attribute) {
            this.attribute = attribute;
        }

        /**
         * Logging and string concatenation show the attribute, while name() still gives the
         * constant name.
         */
        public String toString() {
            return attribute;
        }
    }

    /**
     * Retrieves the type of filter.
     *
     * @return the filter type.
     */
    public FilterType getFilterType();

    /**
     * Executes the custom behavior of the filter.
     *
     * @param context
     *     Communication object between filters.
     * @return True to continue handling the request; false to stop it.
     */
    public boolean filter(RestContext context);

    /**
     * Retrieves the filter description.
     *
     * @return The description.
     */
    public String getDescription();
}

/*
 * Defines path segments for the REST API as string constants. Most begin with "/" so that
 * concatenating them builds a route; for example, API_BASE_PATH + WORKLOADS_PATH gives
 * "/cloud/api/workloads". Constants built with + from other constants here are still compile-time
 * constants, so their values are fixed into each class compiled against them.
 */
package com.ibm.cfs.api.constants;

public class URIConstants {
    public static final String API_BASE_PATH                  = "/cloud/api";
    /**
     * The secured base is prefixed, giving "/unsecured" + "/cloud/api" = "/unsecured/cloud/api".
     * Changing API_BASE_PATH therefore moves this path too.
     */
    public static final String UNSECURED_API_BASE_PATH        = "/unsecured" + API_BASE_PATH;

    public static final String USERS_PATH                     = "/users";
    public static final String WORKLOADS_PATH                 = "/workloads";
    public static final String CUSTOMIZATION_PATH             = "/customization";
    public static final String APPLIANCES_PATH                = "/appliances";
    public static final String COPIES_PATH                    = "/copies";
    public static final String TARGETS_PATH                   = "/targets";
    public static final String TARGET_PATH                    = "/target";
    
    public static final String AUTHENTICATION_PATH            = "/auth";
    public static final String PASSWORD_RECOVERY              = "/passwordRecovery";
    public static final String PASSWORD_REQUEST               = "/passwordRequests";
    public static final String CLOUD_CERTIFICATE_PATH         = "/cert";
    public static final String CONFIGURATION_PATH             = "/configuration";
    public static final String CONFIGURATION_LDAPXML_PATH     = "/ldap.xml";
    public static final String CONFIGURATION_LDAPCERT_PATH    = "/ldapCert";
    public static final String EVENTS_PATH                    = "/events";
    public static final String PROJECTS_PATH                  = "/projects";
    /**
     * Unlike the surrounding entries, OWNERS holds "owners" with no leading slash, so joining it
     * to another segment needs a separator supplied from elsewhere.
     */
    public static final String OWNERS                         = "owners";
    public static final String LOG_PATH                       = "/log";
    public static final String VIRTUAL_SERVERS_PATH           = "/virtualServers";
    public static final String STATS_PATH                     = "/stats";
    public static final String CREDENTIALS_PATH               = "/credentials";
    public static final String TIMESTAMPS_PATH                = "/timestamps";
    public static final String REGISTRATION_PATH              = "/registration";
    public static final String REMINDER_PATH                  = "/reminder";
    public static final String IS_ENABLED_PATH                = "/isEnabled";
    public static final String IP_ADDRESS_POOLS_PATH          = "/ipAddressPools";
    public static final String IP_ADDRESSES_PATH              = "/ipAddresses";
    
    /**
     * CLOUD_PATH, "/cloud", equals the first segment of API_BASE_PATH. CLOUDS_PATH, "/clouds", is
     * a separate plural segment.
     */
    public static final String CLOUD_PATH                     = "/cloud";
    public static final String CLOUDS_PATH                    = "/clouds";
    public static final String IAASGATEWAY_PATH	              = "/iaasgateways";
    /**
     * This constant shares its simple name with ResourceRepresentationConstants.CLOUD_TYPES but
     * holds "/types" rather than "cloudTypes". Where both classes are statically imported, the
     * name must be qualified by class.
     */
    public static final String CLOUD_TYPES                    = "/types";
    
    public static final String PRODUCT_INFO_PATH              = "/productInfo";
    public static final String VERSION_PATH                   = "/version";
    public static final String SHORT_NAME_PATH                = "/shortName";
    public static final String NAME_PATH                      = "/name";
    public static final String FULL_NAME_PATH                 = "/fullName";
    /**
     * These image and vendor entries omit the _PATH suffix in their names but are still
     * slash-prefixed segments like the rest.
     */
    public static final String ICON_IMAGE                     = "/icon";
    public static final String SPLASH_IMAGE                   = "/splash";
    public static final String VENDOR_ICON                    = "/vendorIcon";
    public static final String VENDOR_NAME                    = "/vendorName";
    
    public static final String ACCOUNTS_PATH                  = "/accounts";
    public static final String BILLS_PATH                     = "/bills";
    public static final String CREDITS_PATH                   = "/credits";
    public static final String CHARGES_PATH                   = "/charges";
    public static final String BILLING_PATH                   = "/billing";
    /**
     * Built from BILLING_PATH, so the value is "/billing" + "/cloudProducts" =
     * "/billing/cloudProducts". The next two follow the same way, giving
     * "/billing/delinquencyPolicies" and "/billing/paymentAuthorizers".
     */
    public static final String CLOUD_PRODUCTS_PATH            = BILLING_PATH + "/cloudProducts";
    public static final String DELIQUENCY_POLICY_PATH         = BILLING_PATH + "/delinquencyPolicies";
    public static final String PAYMENT_AUTHORIZERS_PATH       = BILLING_PATH + "/paymentAuthorizers";

    public static final String REQUESTS_PATH                  = "/requests";
    public static final String REQUEST_HANDLERS_PATH          = "/handlers";
    public static final String COMMENTS_PATH                  = "/comments";
    public static final String PARAMETERS_PATH                = "/parameters";
    public static final String REQUESTCSVEXPORT               = "/requestcsv";
    public static final String EVENTCSVEXPORT                 = "/eventcsv";
    public static final String PROPERTIES_PATH                = "/properties";
    public static final String USAGE_DATA                     = "/usage";
    public static final String TOTAL_RESOURCE_PATH            = "/totals";
    public static final String FREE_RESOURCE_PATH             = "/free";
    public static final String STORAGES_PATH                  = "/storages";
    /**
     * The constant is named for network profiles, but its segment is "/networkConfigurations", the
     * same word as the NETWORK_CONFIGURATIONS property key.
     */
    public static final String NETWORK_PROFILES_PATH          = "/networkConfigurations";
    public static final String CAPABILITIES_PATH              = "/capabilities";
    public static final String NETWORKS_PATH                  = "/networks";
    public static final String UDR_FILES_PATH                 = "/udrfiles";
    public static final String UDRS_PATH                      = "/udrs";
    public static final String BACKUP_PATH                    = "/backups";
    public static final String SNAPSHOT_PATH                  = "/snapshots";
    public static final String EXPIRATION_POLICY_PATH         = "/expirationPolicies";
    public static final String CERTIFICATE_PATH               = "/certificate";
    public static final String REPOSITORY_PATH                = "/repositories";
    public static final String KEYPAIRS_PATH                  = "/keypairs";
    /**
     * DOMAINS_PATH and MT_DOMAINS_PATH both hold "/domains", so routes built from either constant
     * are identical.
     */
    public static final String DOMAINS_PATH                   =  "/domains";
    
    public static final String MT_DOMAINS_PATH                = "/domains";
    
    public static final String VOLUMES_PATH                   = "/volumes";
    public static final String MIGRATIONG_TARGET_PATH         = "/migration";
    /**
     * The segment is hyphenated, "/volume-attachments", unlike the camel-case segments elsewhere
     * and unlike the "attachments" property key.
     */
    public static final String ATTACHMENTS_PATH  = "/volume-attachments";
    
    // openstack endpoints
    public static final String OPENSTACK_PATH = "/openstack";
    public static final String ENDPOINTS_PATH = "/endpoints";
    public static final String SERVICES_PATH = "/services";
    
}

/*
 * Property key names for LDAP settings, matching the keys LdapAuthenticationProperties rewrites.
 */
package com.ibm.cfs.ldap;

public class LdapConstants {
	public static final String LDAP_USERNAME_CASE_SENSITIVE = "ldap.username.casesensitive";
	public static final String KEY_LDAP_SEARCHDN = "ldap.searchdn";
	public static final String KEY_LDAP_SEARCHDN_PASSWORD = "ldap.searchdn.password";
}

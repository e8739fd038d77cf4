package com.ibm.cfs.ldap;

/**
 * This class is an implementation of authenticating with BluePages,
 * it reads the bluepages ldap xml configuration and then parses the LDAP XML configuration.
 */
public class BluePagesAuthenticator extends LDAPAuthenticator {

    // XML config default configuration
    public static final String DEFAULT_BLUEPAGES_LDAP_CONFIG = "/bluepages.ldap.xml";

    public BluePagesAuthenticator() throws LDAPException {
        super(
                new LDAPConfigXMLParser()
                        .parse(BluePagesAuthenticator.class
                                .getResourceAsStream(DEFAULT_BLUEPAGES_LDAP_CONFIG)));
    }
}

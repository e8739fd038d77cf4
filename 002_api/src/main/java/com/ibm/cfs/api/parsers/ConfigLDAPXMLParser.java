/*
 * Turns an LDAP configuration XML request body into a ConfigLDAPXMLResource. LDAPConfigXMLParser
 * parses the XML, and buildPropertiesFile renders the resulting authentication properties. The raw
 * XML and that rendering are stored together in one ConfigLDAPXML.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ConfigLDAPXMLResource;
import com.ibm.cfs.core.resources.ConfigLDAPXML;
import com.ibm.cfs.ldap.LDAPConfig;
import com.ibm.cfs.ldap.LDAPConfigXMLParser;
import com.ibm.cfs.ldap.LDAPException;
import com.ibm.cfs.ldap.LdapAuthenticationProperties;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

import java.io.ByteArrayInputStream;

public class ConfigLDAPXMLParser implements Parser<ConfigLDAPXMLResource>
{
    public ConfigLDAPXMLResource parse( String xmlString ) throws ParserException
    {
        try
        {
            // The string is converted to bytes with the platform default charset before parsing.
            LDAPConfig ldapConfig = new LDAPConfigXMLParser().parse(new ByteArrayInputStream(xmlString.getBytes()));
            LdapAuthenticationProperties ldapProperties = ldapConfig.getProperties();
 
            return new ConfigLDAPXMLResource(
                new ConfigLDAPXML( xmlString, ldapProperties.buildPropertiesFile() ));
        }
        catch ( LDAPException e)
        {
            // Any LDAPException from parsing or rendering is logged at fine level. It is then
            // rethrown as a ParserException with the raw XML as message argument.
            Log.getInstance().fine( "Failed to update xml config file :" + e.getMessage() ); 
            throw new ParserException( e, Messages.getInstance(), "error.parsing.xml.request", new Object[] {xmlString} );
        }
    }
}

/*
 * Parses a JSON object whose domains array lists domain objects. Each element is handed to
 * DomainResourceParser, and the results are collected in a DomainsResource.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DomainResource;
import com.ibm.cfs.api.resources.DomainsResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class DomainsResourceParser implements Parser< DomainsResource >
{
    public DomainsResource parse( String jsonString ) throws ParserException {

        DomainResourceParser domainParser = null;
        JSONObject jsonDomain = null;
        JSONArray jsonDomains = null;

        DomainsResource drs = new DomainsResource();

        try
        {

            JSONObject json = new JSONObject(jsonString);
            // The domains key is required, so a body without it fails here and is reported as a
            // request parsing error.
            jsonDomains = json.getJSONArray( "domains" );
        }
        catch ( JSONException e )
        {
            throw new ParserException( e, Messages.getInstance(), "error.parsing.json.request", new Object[] { jsonString } );
        }
        // An empty array returns the empty collection.
        if ( jsonDomains == null || jsonDomains.length() == 0 )
        {
            return drs;
        }

        for ( int i = 0; i < jsonDomains.length(); i++ )
        {
            jsonDomain = jsonDomains.optJSONObject( i );

            // Elements that are not JSON objects, such as numbers or strings, are skipped rather
            // than rejected.
            if ( jsonDomain != null )
            {
                domainParser = new DomainResourceParser();
                // Each element is serialized back to text and reparsed, so its errors surface as
                // DomainResourceParser's ParserException.
                DomainResource dr = domainParser.parse( jsonDomain.toString() );
                drs.add( dr );
            }
        }

        return drs;
    }
}

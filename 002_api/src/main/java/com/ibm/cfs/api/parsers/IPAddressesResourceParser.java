/*
 * Parses a list of IP addresses into an IPAddressesResource. The body may be a JSON array or a
 * single object. When IPAddressResourceUtils recognises the array as a range description, the
 * array is first expanded into individual address objects. Each object element is then parsed by
 * IPAddressResourceParser, so per-address validation applies to every expanded entry.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.IPAddressResource;
import com.ibm.cfs.api.resources.IPAddressesResource;
import com.ibm.cfs.api.utils.IPAddressResourceUtils;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class IPAddressesResourceParser implements Parser< IPAddressesResource >
{
    public IPAddressesResource parse( String jsonString ) throws ParserException
    {
        IPAddressResourceParser ipParser = null;
        JSONObject jsonIP = null;
        JSONArray jsonIPArray = null;
        
        IPAddressesResource addresses = new IPAddressesResource();

        try
        {
            jsonIPArray = new JSONArray( jsonString );
        }
        catch ( JSONException e )
        {        	
        	try
        	{
        		// A body that is not an array is retried wrapped in brackets, so a single object
        		// such as {"ipAddress":"..."} is treated as a one-element array. If that also
        		// fails, the first error is reported.
        		jsonIPArray = new JSONArray("[" + jsonString + "]");
        	}
        	catch (JSONException e1)
        	{
        		throw new ParserException( e, Messages.getInstance(), "error.parsing.json.request", new Object[] { jsonString } );
        	}
        }

        // An empty array returns an empty collection.
        if ( jsonIPArray == null || jsonIPArray.length() == 0 )
        {
            return addresses;
        }
        
        if ( IPAddressResourceUtils.isValidIPRangeJson( jsonIPArray ) )
        {        
        	try
        	{
        		jsonIPArray = IPAddressResourceUtils.convertIPRangeToIPs( jsonIPArray );
        	}
        	catch (JSONException e) 
        	{
        		throw new ParserException( e, Messages.getInstance(), "error.parsing.json.request", new Object[] { jsonString } );        		
        	}
        }

        for ( int i = 0; i < jsonIPArray.length(); i++ )
        {
            jsonIP = jsonIPArray.optJSONObject( i );

            // Elements that are not JSON objects are skipped.
            if ( jsonIP != null )
            {
                ipParser = new IPAddressResourceParser();
                IPAddressResource ipr = ipParser.parse( jsonIP.toString() );
                addresses.add( ipr );
            }
        }

        return addresses;
    }
}

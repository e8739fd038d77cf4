/*
 * Builds an IPAddressPoolResource from a JSON body whose only used field is name, which becomes a
 * SimpleNetworkConfiguration.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.IPAddressPoolResource;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.SimpleNetworkConfiguration;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class IPAddressPoolResourceParser implements Parser< IPAddressPoolResource >
{
    public IPAddressPoolResource parse( String jsonString ) throws ParserException
    {
        JSONObject jsonPool = null;

        try
        {
            jsonPool = new JSONObject( jsonString );

            // read name
            String name = jsonPool.optString( "name" );
            // A missing or empty name is rejected with an attribute-required ParserException
            // naming the field. That exception is not a JSONException, so it leaves the method
            // without passing through the catch below.
            if (name == null || name.equals(""))
            	throw new ParserException(Messages.getInstance(), "error.parsing.attribute.required", new Object[] {"name"});
            
            NetworkConfiguration pool = new SimpleNetworkConfiguration( name );
            
            // create resource from pool
            return new IPAddressPoolResource ( pool );

        }
        catch ( JSONException e )
        {
            // Only malformed JSON reaches here, and it is reported with the raw text.
            throw new ParserException( e, Messages.getInstance(),  "error.parsing.json.request", new Object[] { jsonString } );
        }        
    }
}

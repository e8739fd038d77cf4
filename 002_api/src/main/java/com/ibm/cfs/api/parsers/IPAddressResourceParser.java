/*
 * Reads one IP address entry from JSON into a SimpleIPAddress wrapped in an IPAddressResource. It
 * validates the address format and copies the hostname and the optional used and blocked flags.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.IPAddressResource;
import com.ibm.cfs.api.utils.IPAddressResourceUtils;
import com.ibm.cfs.core.resources.IPAddress;
import com.ibm.cfs.core.resources.SimpleIPAddress;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class IPAddressResourceParser implements Parser< IPAddressResource >
{
    public IPAddressResource parse( String jsonString ) throws ParserException
    {
        JSONObject jsonAddress = null;

        try
        {
            jsonAddress = new JSONObject( jsonString );
        }
        catch ( JSONException e )
        {
            throw new ParserException( e, Messages.getInstance(), "error.parsing.json.request", new Object[]{jsonString} );
        }

        String address = jsonAddress.optString( "ipAddress", null );
        
        // The format check runs only when ipAddress is present, so an entry without it still
        // yields an IPAddress with a null address.
        if (address != null) {
			if (!IPAddressResourceUtils.isValidIPParameter(address)) {
				throw new ParserException(Messages.getInstance(),
						"error.parsing.invalid.ip.format", new Object[] { address });
			}
        }

        // The hostname is copied as given, and is null when absent.
        String hostname = jsonAddress.optString( "hostname", null );
        
        IPAddress ip = new SimpleIPAddress();
        ip.setAddress( address );
        ip.setHostname( hostname );
        
        //if an isUsed parameter is present, we will try to parse it
        if(jsonAddress.has("isUsed"))
        	ip.setUsed(jsonAddress.optBoolean("isUsed", false));
        
        //if an isBlocked parameter is present, we will try to parse it
        if(jsonAddress.has("isBlocked"))
        	ip.setBlocked(jsonAddress.optBoolean("isBlocked", false));
        
        return new IPAddressResource( ip );
    }
}

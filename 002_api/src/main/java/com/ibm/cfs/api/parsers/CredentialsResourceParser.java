/*
 * Reads a JSON credentials body into a CredentialsResource, copying the user and password fields
 * into a new Credentials object.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CredentialsResource;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class CredentialsResourceParser implements Parser<CredentialsResource>
{
    public CredentialsResource parse( String jsonString ) throws ParserException
    {
        JSONObject json = null;
        
        try
        {
          json = new JSONObject( jsonString );
        }
        catch ( JSONException e )
        {
          // Malformed JSON is reported as a ParserException carrying the raw request text.
          throw new ParserException( e, Messages.getInstance(), "error.parsing.json.request", new Object[]{jsonString} );
        }
        
        Credentials creds = new Credentials();
        // Absent keys yield null, so a body of {} gives Credentials with a null username and a
        // null password.
        creds.setUsername( json.optString( "user", null ) );
        creds.setPassword( json.optString( "password", null ) );
        
        return new CredentialsResource( creds );
    }
}

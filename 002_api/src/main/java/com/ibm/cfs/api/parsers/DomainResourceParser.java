/*
 * Maps a JSON domain object onto a new Domain and wraps it in a DomainResource.
 * DomainsResourceParser also calls it once per element.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DomainResource;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class DomainResourceParser implements Parser< DomainResource >
{
    public DomainResource parse( String jsonString ) throws ParserException {

            try
            {
                JSONObject jsonObject = new JSONObject( jsonString );

                Domain domain = new Domain();
                domain.setName( jsonObject.optString( "name", null ) );
                domain.setDescription( jsonObject.optString( "description", null ) );
                domain.setCloudID( jsonObject.optString("cloudId", null));
                // Missing text fields become null, while a missing enabled flag defaults to true,
                // so {"name":"a"} yields an enabled domain named a.
                domain.setEnabled(jsonObject.optBoolean("enabled", true));

                return new DomainResource( domain );

            }

        catch ( JSONException e )
        {
            // The parse error is wrapped together with the raw request text.
            throw new ParserException( e, Messages.getInstance(), "error.parsing.json.request", new Object[]{jsonString} );
        }
    }
}

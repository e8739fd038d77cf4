/*
 * Reads a JSON credit request into a CreditResource. The amount becomes a Credit, and
 * paymentSystem and description are attached to the resource as payment authorizer and message.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CreditResource;
import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

import java.math.BigDecimal;

public class CreditResourceParser implements Parser<CreditResource>
{
    public CreditResource parse( String jsonString ) throws ParserException
    {
        JSONObject jsonBilling = null;
        
        try
        {
          jsonBilling = new JSONObject( jsonString );
        }
        catch ( JSONException e )
        {
          throw new ParserException( e, Messages.getInstance(), "error.parsing.json.request", new Object[]{jsonString} );
        }
        
        // The Credit's second argument is null here, because only the amount comes from the
        // request.
        Credit credit = new Credit(optBigDecimalOrZero(jsonBilling, "amount"), null);
        
        String paymentSystem = jsonBilling.optString("paymentSystem", null);
        String message = jsonBilling.optString("description", null);
        
        CreditResource resource = new CreditResource( credit );
        resource.setPaymentAuthorizer( paymentSystem );
        resource.setMessage( message );
        
        return resource;
    }
    
    /**
     * A missing amount gives zero. Otherwise the text goes straight to the BigDecimal constructor,
     * so "12.50" yields 12.50 and a non-numeric value throws NumberFormatException.
     */
    private BigDecimal optBigDecimalOrZero(JSONObject json, String name){
    	String value = json.optString(name, null);
		return value == null ? new BigDecimal(0) : new BigDecimal(value);
	}
}

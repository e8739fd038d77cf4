/*
 * Reads an expiration policy from JSON into an ExpirationPolicyResource. Every field is read as
 * text first. Numeric fields then go through convertStringToInteger and flag fields through
 * convertStringToBoolean, so absent or blank values become null rather than defaults. The policy
 * is filled from those converted values.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ExpirationPolicyResource;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class ExpirationPolicyResourceParser implements Parser<ExpirationPolicyResource> {
	public ExpirationPolicyResource parse( String jsonString ) throws ParserException {
		try{
			JSONObject jsonObject = new JSONObject(jsonString);
			
			String id=jsonObject.optString("id", null);
			// A non-integer value here throws ParserException from convertStringToInteger. The
			// JSONException handler below does not catch it, so it propagates directly to the
			// caller.
			Integer notificationFrequency = convertStringToInteger(jsonObject.optString("notificationFrequency", null));
			Integer notificationStart = convertStringToInteger(jsonObject.optString("notificationStart", null));
			Integer maxExpirationPeriod = convertStringToInteger(jsonObject.optString("maxExpirationPeriod", null));
			Integer maxExtensionPeriod = convertStringToInteger(jsonObject.optString("maxExtensionPeriod", null));
			Integer gracePeriod = convertStringToInteger(jsonObject.optString("gracePeriod", null));
			Boolean workloadExpirationSettingAppliable = convertStringToBoolean(jsonObject.optString("workloadExpirationSettingAppliable", null));
			Boolean enableExtension = convertStringToBoolean(jsonObject.optString("enableExtension", null));
			Boolean deleteAfterGrace = convertStringToBoolean(jsonObject.optString("deleteAfterGrace", null));
			
			ExpirationPolicy policy = new ExpirationPolicy();
			policy.setId(id);
			policy.setDeleteAfterGrace(deleteAfterGrace);
			policy.setEnableExtension(enableExtension);
			policy.setGracePeriod(gracePeriod);
			policy.setMaxExpirationPeriod(maxExpirationPeriod);
			policy.setMaxExtensionPeriod(maxExtensionPeriod);
			policy.setNotificationFrequency(notificationFrequency);
			policy.setNotificationStart(notificationStart);
			policy.setWorkloadExpirationSettingAppliable(workloadExpirationSettingAppliable);
			
			return new ExpirationPolicyResource(policy);
		}
		catch(JSONException e){
			throw new ParserException( e, Messages.getInstance(), "error.parsing.json.request", new Object[]{jsonString} );
		}		
	}
	
	/**
	 * Blank or missing text returns null. The value is not trimmed before conversion, so "5" gives
	 * 5, but " 5 " or "5.0" throws a ParserException that carries neither the cause nor the raw
	 * text.
	 */
	private Integer convertStringToInteger(String value) throws ParserException{
		if(value == null || "".equals(value.trim())){
			return null;
		}
		try{
			return Integer.valueOf(value);
		}
		catch(NumberFormatException e){
			throw new ParserException( Messages.getInstance(), "error.parsing.json.request");
		}
	}
	
	/**
	 * Blank or missing text gives null. Otherwise Boolean.valueOf yields true for "true" in any
	 * case and false for anything else, such as "yes".
	 */
	private Boolean convertStringToBoolean(String value){
		if(value == null || "".equals(value.trim())){
			return null;
		}
		else{
			return Boolean.valueOf(value);
		}
	}
}

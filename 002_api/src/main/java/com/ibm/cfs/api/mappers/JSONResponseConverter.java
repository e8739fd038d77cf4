package com.ibm.cfs.api.mappers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.nls.LocalizableDetailedException;
import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizableRuntimeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

public class JSONResponseConverter {
	// JSON Fields
	private static final String JSON_ID = "id";
	private static final String JSON_MESSAGE = "message";
	private static final String JSON_EXPLANATION = "explanation";
	private static final String JSON_RESPONSE = "response";
	private static final String JSON_TECHNICAL_DATA = "technicalData";
	private static final String JSON_CAUSED_BY = "causedBy";
	
	/**
	 * Convert an exception to a JSON object
	 * @param locale -- locale to use for generated JSON
	 * @param exception -- exception to convert
	 * @return JSON with error message, explanation, response, and caused by messages
	 */
	public static JSONObject buildJSONObject(Locale locale, Throwable exception) {
		JSONObject jsonObj = new JSONObject();
		try {
			String message = null;
		    String explanation = null;
		    String response = null;
		    if (exception instanceof LocalizableDetailedException) {
		    	LocalizableDetailedException localizedException = (LocalizableDetailedException)exception;
		    	message = localizedException.getLocalizedMessage(locale);
		    	explanation = localizedException.getExplanation(locale);
				response = localizedException.getResponse(locale);
		    }
		    else {
		    	message = exception.getLocalizedMessage();
		    }

	    	jsonObj = addOptionalData(jsonObj, locale, exception);

		    jsonObj.put(JSON_RESPONSE, response);
		    jsonObj.put(JSON_EXPLANATION, explanation);
		    LocalizedMessages.MessageBean bean = Messages.getInstance().parseMessageString(message);
		    if (bean.getId() != null) {
		    	jsonObj.put(JSON_ID, bean.getId());
		    }
		    jsonObj.put(JSON_MESSAGE, bean.getMessage());
		} catch (JSONException e) {
			Log.getInstance().severe(e.getLocalizedMessage());
		}
		return jsonObj;
	}
	
	/**
	 * Add optional technical data and caused by messages to the JSONObject
	 * @param jsonObj -- JSON object to add optional data to
	 * @param locale -- Locale used to get string message
	 * @param stackException -- exception that was thrown
	 * @return jsonObj that was passed into the method
	 */
	private static JSONObject addOptionalData(JSONObject jsonObj, Locale locale, Throwable stackException) {
		
		try {
			// Add the stack trace
			if (stackException != null) {
		        final Writer stack = new StringWriter();
		    	stackException.printStackTrace(new PrintWriter(stack));
		    	jsonObj.put(JSON_TECHNICAL_DATA, stack.toString());
		    	Throwable causedByException = stackException.getCause();
		    	
		    	// Only add caused by message if one is known
		    	if (causedByException != null){
			    	JSONArray jsonArray = new JSONArray();
			    	while (causedByException != null) {
			    		JSONObject causedByJson = new JSONObject();
			                    
						// Add exception message data
						String message = null;
						String explanation = null;
						String response = null;
						if (causedByException instanceof LocalizableException) {
					    	LocalizableException localizedException = (LocalizableException)causedByException;
					    	message = localizedException.getLocalizedMessage(locale);
					    	explanation = localizedException.getExplanation(locale);
							response = localizedException.getResponse(locale);
					    }
						else if (causedByException instanceof LocalizableRuntimeException) {
							LocalizableRuntimeException localizedException = (LocalizableRuntimeException)causedByException;
					    	message = localizedException.getLocalizedMessage(locale);
					    	explanation = localizedException.getExplanation(locale);
							response = localizedException.getResponse(locale);
						}
					    else {
					    	message = causedByException.getMessage();
					    }
					    LocalizedMessages.MessageBean bean = Messages.getInstance().parseMessageString(message);
					    if (bean.getId() != null) {
					    	causedByJson.put(JSON_ID, bean.getId());
					    }
					    causedByJson.put(JSON_MESSAGE, bean.getMessage());
					    if (explanation != null) {
						    causedByJson.put(JSON_EXPLANATION, explanation);
					    }
					    if (response != null) {
						    causedByJson.put(JSON_RESPONSE, response);
					    }
						jsonArray.put(causedByJson);					
						causedByException = causedByException.getCause();
			    	}
			    	jsonObj.put(JSON_CAUSED_BY, jsonArray);
		    	}
			}
		} catch (JSONException e) {
			Log.getInstance().severe(e.getLocalizedMessage());
		}
		return jsonObj;
	}
}

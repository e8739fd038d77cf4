/*
 * Turns a Throwable into a JSON error object for REST responses. buildJSONObject fills in the
 * message, id, explanation and response of the top-level exception. addOptionalData adds the full
 * stack trace and a causedBy array with one entry per exception in the cause chain. Messages at
 * both levels go through Messages.parseMessageString, which splits them into an optional id and
 * the message text. JSON errors are logged rather than thrown, so callers always get an object
 * back, possibly only partly filled.
 */
package com.ibm.cfs.license.webservices;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.license.utils.Log;
import com.ibm.cfs.license.utils.Messages;
import com.ibm.cfs.util.nls.LocalizableDetailedException;
import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizableRuntimeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

public class JSONResponseConverter {

	private static final String JSON_ID = "id"; //$NON-NLS-1$
	private static final String JSON_MESSAGE = "message"; //$NON-NLS-1$
	// Explanation text variable name.
	private static final String JSON_EXPLANATION = "explanation"; //$NON-NLS-1$
	// Response text variable name.
	private static final String JSON_RESPONSE = "response"; //$NON-NLS-1$
	// Technical data variable name.
	private static final String JSON_TECHNICAL_DATA = "technicalData"; //$NON-NLS-1$
	// Caused by variable name.
	private static final String JSON_CAUSED_BY = "causedBy"; //$NON-NLS-1$

	/**
	 * The locale only matters for a LocalizableDetailedException; other exceptions supply their
	 * own getLocalizedMessage.
	 */
	public static JSONObject buildJSONObject(Locale locale, Throwable exception) {
		// Create a new JSON object.
		JSONObject jsonObj = new JSONObject();
		try {
			String message = null;
			String explanation = null;
			String response = null;

			// localizable detailed exception, retrieve the detailed error message
			if (exception instanceof LocalizableDetailedException) {
				LocalizableDetailedException localizedException = (LocalizableDetailedException) exception;
				message = localizedException.getLocalizedMessage(locale);
				explanation = localizedException.getExplanation(locale);
				response = localizedException.getResponse(locale);
			}
			// other exception
			else {
				message = exception.getLocalizedMessage();
			}

			// Add optional values onto the JSON object.
			jsonObj = addOptionalData(jsonObj, locale, exception);
			// Set some nulls to avoid showing in the response object.
			jsonObj.put(JSON_RESPONSE, response);
			jsonObj.put(JSON_EXPLANATION, explanation);

			// The message is split into an id and text, and the id is written only when the parser
			// found one.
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
	 * Adds optional data to the supplied JSON Object.
	 * 
	 * @param jsonObj
	 *            The JSON Object that the data is being added to.
	 * @return updated object
	 */
	private static JSONObject addOptionalData(JSONObject jsonObj, Locale locale, Throwable stackException) {

		try {
			if (stackException != null) {
				final Writer stack = new StringWriter();
				// The whole stack trace, including its own Caused by sections, goes into
				// technicalData as one string.
				stackException.printStackTrace(new PrintWriter(stack));
				jsonObj.put(JSON_TECHNICAL_DATA, stack.toString());

				// The causedBy array is created only when there is at least one cause, so an
				// exception without a cause gets no causedBy key.
				Throwable causedByException = stackException.getCause();
				if (causedByException != null) {
					JSONArray jsonArray = new JSONArray();
					while (causedByException != null) {
						JSONObject causedByJson = new JSONObject();
						String message = null;
						String explanation = null;
						String response = null;

						// Causes are checked against LocalizableException and
						// LocalizableRuntimeException, not the detailed type used at the top
						// level. Any other cause contributes only getMessage, with no explanation
						// or response.
						if (causedByException instanceof LocalizableException) {
							LocalizableException localizedException = (LocalizableException) causedByException;
							message = localizedException.getLocalizedMessage(locale);
							explanation = localizedException.getExplanation(locale);
							response = localizedException.getResponse(locale);
						} else if (causedByException instanceof LocalizableRuntimeException) {
							LocalizableRuntimeException localizedException = (LocalizableRuntimeException) causedByException;
							message = localizedException.getLocalizedMessage(locale);
							explanation = localizedException.getExplanation(locale);
							response = localizedException.getResponse(locale);
						} else {
							message = causedByException.getMessage();
						}

						LocalizedMessages.MessageBean bean = Messages.getInstance().parseMessageString(message);

						if (bean.getId() != null) {
							causedByJson.put(JSON_ID, bean.getId());
						}
						causedByJson.put(JSON_MESSAGE, bean.getMessage());

						// Unlike the top level, explanation and response are put only when they
						// are non-null.
						if (explanation != null) {
							causedByJson.put(JSON_EXPLANATION, explanation);
						}
						if (response != null) {
							causedByJson.put(JSON_RESPONSE, response);
						}

						jsonArray.put(causedByJson);
						// Each step moves one level down the chain. For example, A caused by B
						// caused by C yields entries for B and then C, while A itself is described
						// by buildJSONObject.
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

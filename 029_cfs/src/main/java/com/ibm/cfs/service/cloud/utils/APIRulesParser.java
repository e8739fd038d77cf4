/*
 * Turns a JSON array of rule objects into APIRule instances, each holding a service name and URL
 * patterns with their allowed methods. parse walks the top-level array and hands each element's
 * text to parseRule. parseRule reads service and patterns and passes the patterns text to
 * parsePatterns, which splits each allowMethods value through parseMethods. Malformed input at any
 * level aborts the whole parse with a ParserException under the same message key, so no partial
 * list is returned: bad JSON, an element that is not an object, or an empty required field.
 */
package com.ibm.cfs.service.cloud.utils;

import com.ibm.cfs.core.resources.APIRule;
import com.ibm.cfs.core.resources.URLPattern;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.io.ParserException;

import java.util.ArrayList;
import java.util.List;

public class APIRulesParser {
	
	private static final String SERVICE = "service"; //$NON-NLS-1$
	private static final String PATTERNS = "patterns"; //$NON-NLS-1$
	private static final String URL_PATTERN = "urlPattern"; //$NON-NLS-1$
	private static final String ALLOW_METHODS = "allowMethods"; //$NON-NLS-1$

	private static final String COMMA = ","; //$NON-NLS-1$

	/**
	 * Expected shape:
	 * [{"service":"compute","patterns":[{"urlPattern":"/servers/.*","allowMethods":"GET,
	 * POST"}]}]. An empty top-level array yields an empty list without error.
	 */
	public List<APIRule> parse(String jsonString) throws ParserException{

		JSONArray jsonRuleArray = null;
		JSONObject jsonRule = null;

		try {
			jsonRuleArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			throw new ParserException (e, Messages.getInstance(), "error.parsing.rule.json.malformed", jsonString); //$NON-NLS-1$
		}

		List<APIRule> rules = new ArrayList<APIRule>();


		for (int i = 0; i < jsonRuleArray.length(); i ++) {
			
			// optJSONObject gives null for an element that is not an object, such as a bare string
			// or number, and that element is rejected.
			jsonRule = jsonRuleArray.optJSONObject(i);
			
			if (jsonRule == null) {
				throw new ParserException (Messages.getInstance(), "error.parsing.rule.json.malformed", jsonString); //$NON-NLS-1$
			}
			
			// The element is serialized back to text and parsed again inside parseRule.
			APIRule rule = parseRule (jsonRule.toString());
			
			rules.add(rule);
		}

		return rules;
		
	}


	private APIRule parseRule (String jsonString) throws ParserException{

		JSONObject jsonRule = null;

		try {
			jsonRule = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new ParserException (e, Messages.getInstance(), "error.parsing.rule.json.malformed", jsonString); //$NON-NLS-1$
		}

		APIRule rule = new APIRule();

		String serviceName = jsonRule.optString(SERVICE);

		List<URLPattern> patterns = parsePatterns (jsonRule.optString(PATTERNS));

		// A rule needs a non-empty service name and at least one pattern. An empty patterns array
		// passes parsePatterns but is rejected here.
		if (isStringEmpty(serviceName) || patterns.isEmpty()) {
			throw new ParserException (Messages.getInstance(), "error.parsing.rule.json.malformed", jsonString); //$NON-NLS-1$
		}

		rule.setServiceName(serviceName);
		rule.setPatterns(patterns);

		return rule;
	}

	
	private List<URLPattern> parsePatterns (String jsonString) throws ParserException{

		JSONArray jsonPatternArray = null;
		JSONObject jsonPattern = null;

		try {
			jsonPatternArray = new JSONArray(jsonString);
		} catch (JSONException e) {
			throw new ParserException (e, Messages.getInstance(), "error.parsing.rule.json.malformed", jsonString); //$NON-NLS-1$
		}

		List <URLPattern>patterns = new ArrayList<URLPattern>();

		for (int i = 0; i < jsonPatternArray.length(); i ++) {
			
			jsonPattern = jsonPatternArray.optJSONObject(i);
			
			if (jsonPattern == null) {
				throw new ParserException (Messages.getInstance(), "error.parsing.rule.json.malformed", jsonString); //$NON-NLS-1$
			}
			
			URLPattern pattern = new URLPattern();
			
			String patternString = jsonPattern.optString(URL_PATTERN);
			
			String methodsString = jsonPattern.optString(ALLOW_METHODS);
			
			// Each pattern object needs both a non-empty urlPattern and a non-empty allowMethods
			// string.
			if (isStringEmpty(patternString) || isStringEmpty(methodsString)) {
				throw new ParserException (Messages.getInstance(), "error.parsing.rule.json.malformed", jsonString); //$NON-NLS-1$
			}
			
			pattern.setPattern(patternString);
			
			pattern.setAllowMethods(parseMethods(methodsString));
			
			patterns.add(pattern);
		}
		
		return patterns;
	}

	
	private List<String> parseMethods (String methodsString) {
		
		// "GET, post ,PUT" becomes [GET, post, PUT]. Case is kept as given, because the validator
		// compares methods case-insensitively. Adjacent commas, as in "GET,,POST", leave an empty
		// string entry.
		String[] methodsInArray = methodsString.split(COMMA);
		
		List<String> methods = new ArrayList<String>();
		
		for (String method : methodsInArray) {
			methods.add(method.trim());
		}
		
		return methods;
	}
	

	private boolean isStringEmpty (String str) {
		if (str==null || str.isEmpty())
			return true;
		else
			return false;
	}
}

/*
 * Decides whether an HTTP method on a service URI is allowed by rules parsed once, through
 * APIRulesParser, from the rules configuration. The singleton is created when the class loads, and
 * its constructor loads the rules then. If parsing fails, the failure is logged and the list stays
 * empty, so every validate call answers false. validate takes the first rule whose service matches
 * case-insensitively, then the first of its patterns that matches the whole URI, and answers from
 * that pattern's allowed methods alone.
 */
package com.ibm.cfs.service.cloud.utils;

import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.APIRule;
import com.ibm.cfs.core.resources.URLPattern;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.io.ParserException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenStackAPIValidator {
	
	private static final Logger LOG = Log.getInstance();
	private List<APIRule> rules;

	private static OpenStackAPIValidator instance = new OpenStackAPIValidator();

	private OpenStackAPIValidator () {
		rules = loadRules();
	}
	
	public static OpenStackAPIValidator getInstance() {
		if (instance == null) {
			instance = new OpenStackAPIValidator ();
		}
		return instance;
	}
	
	public boolean validate (String apiMethod, String serviceOfInterest, String uriOfInterest) {
		
		if (rules == null || rules.isEmpty()) {
			return false;
		}
		
		if (isStringEmpty(apiMethod) || isStringEmpty(serviceOfInterest) || isStringEmpty(uriOfInterest)) {
			return false;
		}
		
		// Only the first rule for the service is consulted, and its first matching pattern decides
		// the result. With patterns [/servers/.*: GET] then [/servers/1: POST], POST on /servers/1
		// is denied, because the first pattern already matches and allows only GET.
		for (APIRule rule : rules) {
			if (serviceOfInterest.equalsIgnoreCase(rule.getServiceName())) {
				for (URLPattern pattern : rule.getPatterns()) {
					if (isURLMatched (uriOfInterest, pattern.getPattern())) {
						if (isMethodMatched (apiMethod, pattern.getAllowMethods())) {
							return true;
						} else {
							return false;
						}
					}
				}
				// service matches but no pattern matched
				return false;
			}
		}
		// no rule for this service
		return false;
	}
	
	
	private boolean isStringEmpty (String str) {
		if (str==null || str.isEmpty())
			return true;
		else
			return false;
	}
	
	
	private boolean isURLMatched (String url, String patternForCheck) {
		// The regex must match the entire URI, since matches is used rather than find. It is
		// compiled again on every call, and an invalid rule regex throws PatternSyntaxException
		// here.
		Pattern pattern = Pattern.compile(patternForCheck);
		Matcher matcher = pattern.matcher(url);
		return matcher.matches();
	}
	
	
	private boolean isMethodMatched (String method, List<String> allowMethods) {
		for (String allowMethod : allowMethods) {
			if (allowMethod.equalsIgnoreCase(method)) {
				return true;
			}
		}
		return false;
	}
	
	
	private List<APIRule> loadRules() {

		APIRulesParser parser = new APIRulesParser();

		List<APIRule> rulelist = new ArrayList<APIRule>();

		String jsonString = ConfigFileManager.getInstance().rulesConfig();

		try {
			rulelist = parser.parse(jsonString);
		} catch (ParserException e) {
			// The warning carries the parser's message and the rules file path. The empty list
			// created above is then returned.
			LOG.log(Level.WARNING, Messages.getInstance().getString("log.warning.rule.json.couldnt.parse", new Object [] {e.getLocalizedMessage(), ConfigFileManager.Config.RULES.getFilePath()})); //$NON-NLS-1$
		}

		return rulelist;
	}

}

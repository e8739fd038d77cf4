/*
 * Rewrites each http or https URL in a response string, quoted or not, into a URL made by a
 * replacement builder. convert passes the text through each step in turn and writes the result
 * back to the field, so a second call works on already converted text. The one step finds URLs by
 * regex and cuts off scheme and authority. It sets the remaining path on the shared builder as its
 * resURI and splices the built URL back in, re-quoted if the match was quoted.
 */
package com.ibm.cfs.services.cloud.openstack.utils;

import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenStackAPIResponseConverter {
	private String response;
	
	private ArrayList<APIResponseConverterStep> steps = new ArrayList<APIResponseConverterStep>(); 
	
	/**
	 * A null builder fails at once; the response is not checked here, only in convert.
	 */
	public OpenStackAPIResponseConverter(String response, OpenstackAPIResponseReplacementBuilder builder) {
		if (builder == null) {
			throw new IllegalArgumentException(Messages.getInstance().getDetailedMessage("illegal.argument.replacement.builder.null"));
		}
		
		this.response = response;
		
		steps.add(new OpenstackAPIResponseConverterStep(builder));
	}

	/**
	 * Method performing the conversion, chaining all the predefined steps to do so.
	 * @return converted response
	 */
	public String convert() {
		if (StringUtils.isEmpty(response)) {
			return response;
		} 
		for (APIResponseConverterStep step : steps) {
			response = step.convert(response);
		}
		return response;
	}
	
	private interface APIResponseConverterStep {

		String convert(String string);
		
	}	
	
	private static abstract class AbstractAPIConverterProcessorStep implements APIResponseConverterStep {
		private OpenstackAPIResponseReplacementBuilder builder;
		
		protected AbstractAPIConverterProcessorStep(OpenstackAPIResponseReplacementBuilder builder) {
			if (builder == null) {
				throw new IllegalArgumentException(Messages.getInstance().getDetailedMessage("illegal.argument.replacement.builder.null"));
			}
			this.builder = builder;
		}
		
		public String convert(String input) {

			if (StringUtils.isEmpty(input)) {
				return input;
			}
			StringBuffer sb = new StringBuffer();
			Pattern p = Pattern.compile(getPattern());

			Matcher matcher = p.matcher(input);
			while (matcher.find()) {
				String target = input.substring(matcher.start(), matcher.end());
				
				String convertedTarget = null;
				// Quoted URL: convert the inner URL and quote it again
				if (target.startsWith("\"")) {
					convertedTarget = quoteWrap(convertURL(quoteUnwrap(target)));
				} else {
					convertedTarget = convertURL(target);
				}
				// quoteReplacement keeps a dollar sign or backslash in the built URL from being
				// read as a group reference.
				matcher.appendReplacement(sb,  Matcher.quoteReplacement(convertedTarget));
			}
			// Copies the text after the last match; without it the tail of the response would be
			// dropped.
			matcher.appendTail(sb);
			return sb.toString();
		}
	
		/**
		 * @param inputURL an openstack URL
		 * @return a cloudhttp URL
		 */
		protected String convertURL(String inputURL) {

			if (StringUtils.isEmpty(inputURL)) {
				return inputURL;
			}
			// The same builder object serves every URL, and its resURI is overwritten on each call
			// before build.
			return builder.resURI(getResURI(inputURL)).build();
		}
	
		protected abstract String getPattern();
		
		protected abstract String getResURI(String inputURL);
		
		private String quoteWrap(String input) {
			if (! StringUtils.isEmpty(input) && ! (input.charAt(0) == '\"' && input.charAt(input.length() -1) == '\"')) {
				return new StringBuilder("\"").append(input).append("\"").toString();
			} else {
				return input;
			}
		}
		
		private String quoteUnwrap(String input) {
			if (! StringUtils.isEmpty(input) && (input.charAt(0) == '\"' && input.charAt(input.length() -1) == '\"')) {
				return input.substring(1, input.length() -1);
			} else {
				return input;
			}
		}
	}
	
	private static class OpenstackAPIResponseConverterStep extends AbstractAPIConverterProcessorStep {

		public OpenstackAPIResponseConverterStep(OpenstackAPIResponseReplacementBuilder builder) {
			super(builder);
		}

		/**
		 * An unquoted URL runs up to the next double quote or the end of the text, spaces
		 * included.
		 */
		private static final String OPENSTACK_URL_PATTERN = "\"?http[s]?://[^\"]*\"?";
		private static final String SCHEME_AUTHORITY_URI = "http[s]?://[^/]*[/]{1}";
		
		@Override
		protected String getPattern() {
			return OPENSTACK_URL_PATTERN;
		}
		
		@Override
		protected String getResURI(String inputURL) {
			Pattern p = Pattern.compile(SCHEME_AUTHORITY_URI);

			Matcher matcher = p.matcher(inputURL);
			if (matcher.find()) {
				return inputURL.substring(matcher.end()); // everything after scheme and authority
			}
			return inputURL;
		}
	}
}

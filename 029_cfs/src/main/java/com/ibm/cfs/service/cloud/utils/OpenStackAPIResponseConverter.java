/*
 * Rewrites flavor URLs inside an OpenStack API response body so they point at the /cloud/admin
 * path built by the caller's builder. The constructor stores the response and registers a single
 * flavors step that shares that builder. convert() runs the steps in order, feeds each output to
 * the next, and stores the result back in response, so a second call works on already converted
 * text. Each step finds URLs with its regex, rebuilds them through the builder with only resURI
 * changed, and restores surrounding quotes.
 */
package com.ibm.cfs.service.cloud.utils;

import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenStackAPIResponseConverter {

	private String response;
	private ArrayList<APIResponseConverterStep> steps = new ArrayList<APIResponseConverterStep>();

	public OpenStackAPIResponseConverter(String response, APIResponseReplacementBuilder builder) {
		if (builder == null)
			throw new IllegalArgumentException(Messages.getInstance().getDetailedMessage(
					"illegal.argument.replacement.builder.null")); //$NON-NLS-1$
		this.response = response;
		steps.add(new APIResponseConverterStepOnFlavors(builder));
	}

	public String convert() {
		if (StringUtils.isEmpty(response)) {
			return response;
		} else {
			for (APIResponseConverterStep step : steps) {
				response = step.convert(response);
			}
			return response;
		}
	}

	private static abstract class AbstractAPIConverterProcessorStep implements APIResponseConverterStep {

		private APIResponseReplacementBuilder builder;

		protected AbstractAPIConverterProcessorStep(APIResponseReplacementBuilder builder) {
			if (builder == null)
				throw new IllegalArgumentException(Messages.getInstance().getDetailedMessage(
						"illegal.argument.replacement.builder.null")); //$NON-NLS-1$
			this.builder = builder;
		}

		@Override
		public String convert(String input) {
			if (StringUtils.isEmpty(input)) {
				return input;
			} else {
				// appendReplacement and appendTail copy the text between matches unchanged into
				// sb, so only the matched URLs are altered.
				StringBuffer sb = new StringBuffer();
				Pattern p = Pattern.compile(getPattern());
				Matcher matcher = p.matcher(input);
				while (matcher.find()) {
					String target = input.substring(matcher.start(), matcher.end());
					String convertedTarget = null;
					// The regex may capture the enclosing quotes. They are stripped before
					// conversion and added back afterwards, so the JSON string value stays quoted.
					if (target.startsWith("\"")) { //$NON-NLS-1$
						convertedTarget = quoteWrap(convertURL(quoteUnwrap(target)));
					} else {
						convertedTarget = convertURL(target);
					}
					// quoteReplacement stops any $ or \ in the URL from being read as group
					// references.
					matcher.appendReplacement(sb, Matcher.quoteReplacement(convertedTarget));
				}
				matcher.appendTail(sb);
				return sb.toString();
			}
		}

		protected String convertURL(String inputURL) {
			if (StringUtils.isEmpty(inputURL)) {
				return inputURL;
			} else {
				// The shared builder is mutated: resURI is overwritten for each match while the
				// other parts stay as the caller set them. build() throws IllegalStateException if
				// authority, cloudId or service was never set.
				return builder.resURI(getResURI(inputURL)).build();
			}
		}

		protected abstract String getPattern();

		protected abstract String getResURI(String inputURL);

		private String quoteWrap(String input) {
			// Adds quotes unless the text already starts and ends with one. A lone " counts as
			// already wrapped.
			if (StringUtils.isEmpty(input) || (input.charAt(0) == '"' && input.charAt(input.length() - 1) == '"')) {
				return input;
			} else {
				return new StringBuilder().append('"').append(input).append('"').toString();
			}
		}

		private String quoteUnwrap(String input) {
			if (StringUtils.isEmpty(input) || !(input.charAt(0) == '"' && input.charAt(input.length() - 1) == '"')) {
				return input;
			} else {
				return input.substring(1, input.length() - 1);
			}
		}
	}

	private static class APIResponseConverterStepOnFlavors extends AbstractAPIConverterProcessorStep {
		private static final String FLAVOR_PATTERN = "\"?http[s]?://[^\"]*/flavors/[^/\"]*\"?"; //$NON-NLS-1$
		private static final String FLAVORS_URI = "/flavors"; //$NON-NLS-1$

		public APIResponseConverterStepOnFlavors(APIResponseReplacementBuilder builder) {
			super(builder);
		}

		@Override
		protected String getPattern() {
			return FLAVOR_PATTERN;
		}

		@Override
		protected String getResURI(String inputURL) {
			return inputURL.substring(inputURL.indexOf(FLAVORS_URI));
		}

	}

	private interface APIResponseConverterStep {
		String convert(String input);
	}
}

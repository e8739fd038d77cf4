/*
 * Writes request and response traces at info level through the shared Log. Each in overload logs
 * the method, path and context of an incoming request and checks that the overload fits the
 * method: POST and PUT need a resource or form parameters. Request bodies pass through
 * maskPassword so that password values are starred out before they reach the log. out logs the
 * status, headers and entity of the response that is returned.
 */
package com.ibm.cfs.api.utils;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.resources.Resource;
import com.ibm.cfs.core.resources.CFSContext;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

public class Trace {

	public static void in(CFSContext context, Request request, UriInfo uriInfo) {
		// Bodies of POST and PUT can only be traced by the overloads that take a resource.
		if (request.getMethod().equals("POST") || request.getMethod().equals("PUT")) {
			throw new IllegalArgumentException("POST and PUT traces must include a resource. Use the other tracing method provided.");
		}
		log("> %s /%s - %s", request.getMethod(), uriInfo.getPath(), context);
	}
		
	public static void in(CFSContext context, Request request, UriInfo uriInfo, Resource<?> resource) {
		if ((request.getMethod().equals("POST") || request.getMethod().equals("PUT")) && 
			resource == null) {
			throw new IllegalArgumentException(
				"POST and PUT traces require a resource. Resource was null.");
		}
		log("> %s /%s - %s", request.getMethod(), uriInfo.getPath(), context);
		if (resource != null) {
			// The resource's representation is masked before logging, and its content type is
			// shown in brackets.
			log("%s (%s)", maskPassword(resource.getRepresentation()), resource.getContentType());
		}
	}
	
	//Redacts password and oldPassword values from marshalled objects.
	public static String maskPassword(String inputJsonString){
		if(inputJsonString == null){
			return inputJsonString;
		}
		// Groups 2 and 5 each allow a double or single quote; (?i) makes the key match regardless
		// of case. Because group 1 is greedy, the match found is the last "password" key on the
		// first line that has one.
		Pattern p = Pattern.compile("(.*)(\"|')((?i)password)(\"\\s*:\\s*|'\\s*:\\s*)(\"|')(.*?)(\"|')(.*)");
		StringBuffer sb = new StringBuffer();		
		Matcher m = p.matcher(inputJsonString);
		if(m.find()){
			// For {"user":"a","password":"x1"} the value group 6 is replaced, giving
			// {"user":"a","password":"*****"}.
			String rep = m.group(1)+m.group(2)+m.group(3)+m.group(4)+m.group(5)+"*****"+m.group(7)+m.group(8);
			// quoteReplacement stops '$' or '\' in the rebuilt text from being read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}		
		m.appendTail(sb);
		inputJsonString = sb.toString();
		//repeat for old password
		p = Pattern.compile("(.*)(\"|')((?i)oldPassword)(\"\\s*:\\s*|'\\s*:\\s*)(\"|')(.*?)(\"|')(.*)");
		sb = new StringBuffer();		
		m = p.matcher(inputJsonString);
		if(m.find()){
			String rep = m.group(1)+m.group(2)+m.group(3)+m.group(4)+m.group(5)+"*****"+m.group(7)+m.group(8);
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}		
		m.appendTail(sb);
		return sb.toString();
	}
	
	public static void in(CFSContext context, Request request, UriInfo uriInfo, String resource) {
		if ((request.getMethod().equals("POST") || request.getMethod().equals("PUT")) && 
			resource == null) {
			throw new IllegalArgumentException(
				"POST and PUT traces require a resource. Resource was null.");
		}
		log("> %s /%s", request.getMethod(), uriInfo.getPath());
		// A null resource is passed through maskPassword unchanged and logged as "null".
		log("%s (%s)", context, maskPassword(resource));
	}
	
	public static void in(CFSContext context, Request request, UriInfo uriInfo, Map<String, String> formParameters) {
		// This overload accepts only POST requests that carry at least one form parameter.
		if (!request.getMethod().equals("POST") || formParameters == null || formParameters.isEmpty()) {
			throw new IllegalArgumentException("POST requires some form parameters.");
		}
		log("> %s /%s - %s - %s", request.getMethod(), uriInfo.getPath(), context, formParameters);
	}
	
	public static void out(Response response) {
		log("< %s %s", response.getStatus(), response.getMetadata().entrySet());
		// Entities that are api Resources are not logged here, only those of other types.
		if (response.getEntity() != null && !(response.getEntity() instanceof Resource<?>)) {
			log("< %s", response.getEntity());
		}
	}
	
	public static void out(String representation, String contentType) {
		log("< %s: %s", contentType, representation);
	}
	
	private static void log(String format, Object... replacements) {
		// The format and arguments are combined with String.format before being passed to the log.
		String msg = String.format(format, replacements);
		Log.getInstance().info(msg);
	}
}

/*
 * Helpers for OpenStack-style requests: picking a request's media type from its headers, turning a
 * request body into a JSONObject, rewriting an admin URL into the matching api URL, and checking
 * that a v1 image upload carries the needed headers and data. They share only the static
 * resourceMap, which adaptAdmin-to-api rewriting consults. Each method is static and stands alone,
 * so they can be called in any order.
 */
package com.ibm.cfs.api.utils;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.constants.OpenStackConstants;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.ParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenStackUtils {

	/**
	 * Maps an OpenStack resource type, matched case-insensitively, to the path segment used after
	 * "api/"; the static block below seeds its one entry.
	 */
	private static Map<String, String> resourceMap = new HashMap<String, String>();
	
	private static String ADMIN_KEY_WORD = "admin";
	private static String API_KEY_WORD = "api";
	private static String SLASH_SEPARATOR = "/";
	
	private static String SCE_APPLIANCES = "appliances";
	private static String OS_IMAGES = "images";
	
	static {
		
		resourceMap.put(OS_IMAGES, SCE_APPLIANCES);
	}

	public static String getContentType(Map<String, List<String>> requestHeaders){
		
		String contentType = null;
		
		if(requestHeaders.containsKey(OpenStackConstants.HEADER_CONTENT_TYPE)){
			// Only the first header value is used, and anything after ';' is dropped, so
			// "application/json; charset=UTF-8" becomes "application/json".
			contentType = requestHeaders.get(OpenStackConstants.HEADER_CONTENT_TYPE).get(0).split(";")[0].trim();
		}else if(requestHeaders.containsKey(OpenStackConstants.HEADER_IMAGE_NAME)){
			// With no Content-Type but an image-name header the body is treated as raw image
			// bytes; with neither, JSON is assumed.
			contentType = "application/octet-stream";
		}else{
			contentType = "application/json";
		}
		return contentType;
	}
	
	public static JSONObject getJSONObject(String jsonString) throws ParserException{
		
		JSONObject jsonImage = null;
		try {
			// A null or empty body gives null rather than an empty object, so callers must check
			// for null.
			if(jsonString != null && !jsonString.isEmpty()){
				jsonImage = new JSONObject(jsonString);
			}
		} catch (JSONException e) {
			throw new ParserException(e,Messages.getInstance(),"error.parsing.json.request",new Object[]{jsonString});
		}	
		return jsonImage;
	}	
	
	public static String adminUrltoapiUrl(String url,String resourceType) throws IllegalArgumentException {
		
		String urlReplace = null;
		String finalUrl = null;
		int end = 0;
		
		if(resourceType!=null && url!=null){
			
			// indexOf finds the first "admin" anywhere in the url, and everything from there on is
			// replaced.
			end = url.indexOf(ADMIN_KEY_WORD);
			for(String key: resourceMap.keySet()){
				if(resourceType.equalsIgnoreCase(key)){
					urlReplace = resourceMap.get(key);
					break;
				}
			}			
			if(end == -1 || urlReplace == null){ //url does not have admin in it or there is no resource type defined
				finalUrl = url;
			}else{
				// For example "/cloud/admin/images" with type "images" gives end 7, prefix
				// "/cloud/", and the result "/cloud/api/appliances".
				finalUrl = new StringBuilder(url.substring(0, end)).append(API_KEY_WORD).append(SLASH_SEPARATOR).append(urlReplace).toString();
			}
		}else{
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.null.url.or.resourcetype"));
		}
		return finalUrl;
	}	
	
	public static void checkV1ImageValidData(Map<String, List<String>> imageHeaders, InputStream inputStream) throws IOException{
		
		if(imageHeaders == null){
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.null.osimage.data"));
		}
		
		if(!imageHeaders.containsKey(OpenStackConstants.HEADER_CONTAINER_FORMAT)){
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.null.osimage.container.format"));
		}
		
		if(!imageHeaders.containsKey(OpenStackConstants.HEADER_DISK_FORMAT)){
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.null.osimage.disk.format"));
		}
		
		// The body is only required when no copy-from header names a source to copy the image
		// from.
		if(!imageHeaders.containsKey(OpenStackConstants.HEADER_COPY_FROM)){
			
			try {
				if(inputStream.available() == 0){
					throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.null.osimage.data"));
				}
			} catch (IOException e) {
				// The read failure is logged at severe level and then rethrown unchanged to the
				// caller.
				Log.getInstance().severe(Messages.getInstance().getDetailedMessage("log.severe.error.request.data.inputstream"));
				throw e;
			}
		}
	}	
	
}

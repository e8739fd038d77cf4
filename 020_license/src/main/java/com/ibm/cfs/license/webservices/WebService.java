/*
 * Builds the per-request state that web service subclasses share. The constructor first resolves
 * the response locale and charset from the request headers into a RequestContext. It then logs the
 * headers with the authorization header skipped and the auth-token cookie masked. Last, it maps
 * the security principal to an application user held in a CFSContext. The locale must be set
 * before the user lookup, because getLoginAuthenticator reports its failures in that locale.
 * Subclasses read uriInfo, locale, context and cfs, and build links with getRequestURI and
 * getBaseUri.
 */
package com.ibm.cfs.license.webservices;

import com.ibm.cfs.app.CFS;
import com.ibm.cfs.app.services.LoginServices;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.license.exceptions.WebServicesException;
import com.ibm.cfs.license.utils.Log;
import com.ibm.cfs.license.utils.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.Principal;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

/**
 * Base class for web services. This class provides fields for
 * UriInfo and RequestContext objects, as well as some utility methods.
 */
public class WebService {

	private static final String ACCEPT_ANY_HEADER = "*";
	private static final String AUTHORIZATION_HEADER = "authorization";
	private static final String COOKIE_HEADER = "cookie";
	/**
	 * The token value runs up to the next whitespace, so it also takes any ";" or closing "]" that
	 * follows it.
	 */
	private static final Pattern AUTHORIZATION_TOKEN_PATTERN = Pattern.compile("(cfsAuthToken=(\\S+))");
	private static final String AUTHORIZATION_TOKEN_MASK = "cfsAuthToken=********";
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

	protected UriInfo uriInfo;
	protected RequestContext requestContext;
	protected Locale locale;
	protected HttpHeaders headers;
	protected CFSContext context;	
	protected CFS cfs;


	public WebService(UriInfo uriInfo, @Context HttpHeaders headers, final @Context SecurityContext securityContext) {
		this.uriInfo = uriInfo;
		this.headers = headers;
		this.requestContext = new RequestContext();		
		this.context = new CFSContext();

		setLocale(headers);

		setCharset(headers);

		dumpHeaders(headers);

		Log.getInstance().finer("Web service request context: " + requestContext);		

		this.cfs = ServiceProxy.getCfs();

		// With no principal the user is UNKNOWN_USER and no domain is set on the context.
		Principal user = securityContext.getUserPrincipal();
		if (user == null) {
			context.setUser(CFSContext.UNKNOWN_USER);
		} else {									
			UserServices userServices = cfs.getUserServices(context);

			try {
				// The principal name arrives URL-encoded, so "a%40b" becomes "a@b" before the
				// lookup.
				String userName = URLDecoder.decode(user.getName(), "UTF-8");
				PrincipalPasswordAuthenticator authService = getLoginAuthenticator(cfs.getLoginService(), userName);

				if (!authService.isUserNameCaseSensitive()) {	
					// user names are not case sensitive, so look the user up in lower case
					context.setUser(userServices.getUser(userName.toLowerCase()));	
				} else {
					context.setUser(userServices.getUser(userName));
				}
				context.setDomain(context.getUser().getDomain());
			} catch (UnsupportedEncodingException e) {
				// On this path the context keeps no user and no domain.
				Log.getInstance().fine("Can't decode user name:" + user.getName());
			}
		}
	}

	/**
	 * Any exception from getAuthenticator becomes a WebServicesException, localized to the request
	 * locale and naming the user and the product short name.
	 */
	protected PrincipalPasswordAuthenticator getLoginAuthenticator(LoginServices loginServices, String userName) {
		try {
			return loginServices.getAuthenticator();
		} catch (Exception e) {
			throw new WebServicesException(locale, "authentication.error", userName,
					ProductInfo.getInstance().getShortname());
		}
	}

	private void dumpHeaders(HttpHeaders headers) {
		MultivaluedMap<String, String> headerMap = headers.getRequestHeaders();

		Set<String> keys = headerMap.keySet();

		for (String key : keys) {
			// Authorization values are never logged.
			if(AUTHORIZATION_HEADER.equalsIgnoreCase(key.trim())) {
				continue;
			}

			// The value is the list's string form, such as "[en, fr]".
			String headerValue = headerMap.get(key).toString();

			if(COOKIE_HEADER.equalsIgnoreCase(key.trim())) {
				// The match swallows the list's closing bracket: "[cfsAuthToken=abc]" becomes
				// "[cfsAuthToken=********", and the next line puts the "]" back.
				headerValue = AUTHORIZATION_TOKEN_PATTERN.matcher(headerValue).replaceAll(AUTHORIZATION_TOKEN_MASK);
				headerValue = headerValue.endsWith("]") ? headerValue : (headerValue + "]");
			}

			Log.getInstance().finest("Request Header: [" + key + " -> " + headerValue + "]");
		}
	}

	protected String getRequestURI() {
		return getRequestURI(false);
	}
	protected String getRequestURI(boolean params) {
		if (params) {
			return uriInfo.getRequestUri().toString();
		} else {
			String uri = uriInfo.getRequestUri().toString().split("\\?")[0]; 
			if (uri.endsWith("/")) {
				uri = uri.substring(0, uri.length()-1);
			}
			return uri;
		}
	}
	private void setLocale(HttpHeaders headers) {
		List<Locale> acceptableLanguages = headers.getAcceptableLanguages();

		Locale requestedLocale = WebServicesUtility.getRequestedLocale(acceptableLanguages);

		requestContext.setLocale(requestedLocale);
		
		locale = requestedLocale;
	}

	/**
	 * Only the first Accept-Charset header value is read, and its first comma-separated entry
	 * decides. "utf-8;q=0.7, iso-8859-1" picks UTF-8, because q-values are cut off and not
	 * compared.
	 */
	private void setCharset(HttpHeaders headers) {
		List<String> acceptCharsetList = headers.getRequestHeader(HttpHeaders.ACCEPT_CHARSET);
		String charsetList = null;
		Charset desiredCharset;

		if (acceptCharsetList == null || acceptCharsetList.isEmpty()) {
			//If the client has not specified an Accept-Charset header, it is assumed that any charset is acceptable.
			requestContext.setCharset(Charset.defaultCharset());
		} else {
			//already know the list is not empty.
			charsetList = acceptCharsetList.get(0);
			String[] charsetArray = charsetList.split(","); 

			for (int i = 0; i < charsetArray.length; i++) {
				String temp = charsetArray[i].trim();
				if (temp.equals(ACCEPT_ANY_HEADER)) {
					requestContext.setCharset(Charset.defaultCharset());
					return;
				} else if (!temp.contains(";")){
					//returns a charset object for the named charset.
					desiredCharset = forNameOrDefault(temp);
					requestContext.setCharset(desiredCharset);
					return;
				} else if (temp.contains(";")) {
					temp = temp.substring(0, temp.indexOf(";")).trim();
					desiredCharset = forNameOrDefault(temp);
					requestContext.setCharset(desiredCharset);
					return;
				}
			}
			// Reached only when splitting yields no entries, as for a value made only of commas.
			requestContext.setCharset(Charset.defaultCharset());
		}
	}

	/**
	 * Charset.forName signals illegal, unsupported or null names with IllegalArgumentException
	 * subclasses, so any unusable name falls back to the JVM default.
	 */
	private static Charset forNameOrDefault(String name) {
		try {
			return Charset.forName(name);
		} catch (IllegalArgumentException e) {
			return Charset.defaultCharset();
		}
	}

	protected String getBaseUri() {
		URI requestUri = uriInfo.getRequestUri();
		return requestUri.getScheme() + "://" + requestUri.getAuthority() + "/unsecured/cloud/licensing/api";
	}
}

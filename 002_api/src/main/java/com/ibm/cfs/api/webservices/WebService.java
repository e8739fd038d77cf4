/*
 * Shared base for the JAX-RS resource classes, whose constructor builds per-request state from the
 * injected URI info, headers and security context before any handler runs. The order is locale
 * first, then charset, then a masked header dump, then the CFS lookup and user resolution, so
 * errors raised later can already be localized. Subclasses then read context, cfs, locale and
 * uriInfo, and use getRequestURI and getBaseUri to build links.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.CFSProxy;
import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.utils.WebServicesUtility;
import com.ibm.cfs.app.CFS;
import com.ibm.cfs.app.services.LoginServices;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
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
import javax.ws.rs.core.Request;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

/**
 * Base class for web services
 */
public class WebService {

	protected  static final ProductInfo PRODUCT = ProductInfo.getInstance();
	private static final String ACCEPT_ANY_HEADER       = "*";
	private static final String AUTHORIZATION_HEADER    = "authorization";
	private static final String COOKIE_HEADER           = "cookie";
	/**
	 * Matches a cfsAuthToken cookie and its value up to the next whitespace, so dumpHeaders can
	 * mask it.
	 */
	private static final Pattern AUTHORIZATION_TOKEN_PATTERN = Pattern.compile("(cfsAuthToken=(\\S+))");
	private static final String AUTHORIZATION_TOKEN_MASK = "cfsAuthToken=********";
	protected static final Charset UTF8 = Charset.forName("UTF-8");
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	protected Request request;
	protected UriInfo uriInfo;
	protected CFSContext context;
	protected CFS cfs; // Cached copy of the CFS instance
	protected Locale locale; // Locale to use for messages used in HTTP response
	protected HttpHeaders headers;
	protected SecurityContext securityContext;

	public WebService( UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext ) {
		this.securityContext = securityContext;
		this.uriInfo = uriInfo;
		context = new CFSContext();
		this.headers = headers;
		
		// Set the preferred locale
		setLocale(headers);
		setCharset(headers);

		dumpHeaders( headers );

		// Lets obtain a reference to the CFS object.
		try {
			this.cfs = CFSProxy.getCFS();
		}
		catch ( IllegalStateException e ) {
			// The locale is already set on context at this point, so this startup error is
			// localized.
			throw new WebServicesException( context.getLocale(), "error.cfs.start.ws", PRODUCT.getName(), PRODUCT.getShortname() );
		}

		Principal user = securityContext.getUserPrincipal();
		if ( user == null ) {  // authentication is not enabled
			context.setUser( CFSContext.UNKNOWN_USER );
		} else {
			UserServices userServices = cfs.getUserServices( context );
			try {
				// The principal name arrives URL-encoded; decoding turns, for example, a%40b into
				// a@b before the lookup.
				String userName = URLDecoder.decode(user.getName(), "UTF-8");
				PrincipalPasswordAuthenticator authService = getLoginAuthenticator(cfs.getLoginService(), userName);
				// The authenticator decides whether user names are case sensitive
				if( !authService.isUserNameCaseSensitive() ) {
					context.setUser( userServices.getUser( userName.toLowerCase() ) );
				} else {
					context.setUser( userServices.getUser( userName ) );
				}
				// Set the domain
				context.setDomain( context.getUser().getDomain() );
			}
			catch ( UnsupportedEncodingException e ) {
				// On a decode failure only a fine-level log entry is written, and no user or
				// domain is set on the context.
				Log.getInstance().fine( "Can't decode user name:" + user.getName() );
			}
		}
	}

	/**
	 * Wraps the login service's AuthenticationException in a localized WebServicesException naming
	 * the user; it reads the locale field, which setLocale fills earlier in the constructor.
	 */
	protected PrincipalPasswordAuthenticator getLoginAuthenticator(LoginServices loginServices, String userName) {
		PrincipalPasswordAuthenticator authService = null;
		try {
			authService = loginServices.getAuthenticator();
		}
		catch( AuthenticationException e) {
			throw new WebServicesException( locale, "authentication.error", userName, ProductInfo.getInstance().getShortname() );
		}
		return authService;
	}

	private void dumpHeaders( HttpHeaders headers ) {
		MultivaluedMap<String,String> headerMap = headers.getRequestHeaders();

		Set<String> keys = headerMap.keySet();
   		// Logs every request header at finest level, skipping Authorization entirely and masking
   		// the auth token inside Cookie.
   		for(String key : keys) {

			// Header names are trimmed and compared case-insensitively, so ' Authorization' is
			// skipped too.
			if( AUTHORIZATION_HEADER.equalsIgnoreCase(key.trim()) ) {
				continue; // not logging user credentials
			}
			
   			String headerValue = headerMap.get( key ).toString();
   			if( COOKIE_HEADER.equalsIgnoreCase(key.trim()) ) {
   				// The value is the list's toString form, such as [cfsAuthToken=abc]. The \S+ also
   				// swallows the closing bracket and gives [cfsAuthToken=********, so the next line
   				// puts the bracket back.
   				headerValue = AUTHORIZATION_TOKEN_PATTERN.matcher(headerValue).replaceAll( AUTHORIZATION_TOKEN_MASK );
   				headerValue = headerValue.endsWith( "]" ) ? headerValue : headerValue + "]";
   			}
			Log.getInstance().finest( new StringBuilder("Request Header: [").append(key).append(" -> ").append(headerValue).append("]").toString() );			
		}
	}

	protected String getRequestURI() {
        return getRequestURI(false);
    }

    protected String getRequestURI(boolean params) {
        // With params true the full URI, query included, is returned as is.
        if ( params ) {
            return uriInfo.getRequestUri().toString();
        }
        String uri = uriInfo.getRequestUri().toString().split( "\\?" )[0];
        // Strip trailing /
        if ( uri.endsWith( "/" ) ) {
            uri = uri.substring(0, uri.length()-1);
        }
        return uri;
    }

	/**
	 * Picks one locale from the Accept-Language list and stores it both on context and in the
	 * locale field, which error messages read.
	 */
	private void setLocale( HttpHeaders headers ) {
		List<Locale> acceptableLanguages = headers.getAcceptableLanguages();
		Locale requestedLocale = WebServicesUtility.getRequestedLocale(acceptableLanguages);
		context.setLocale( requestedLocale );
		this.locale = requestedLocale;
	}
	
	private void setCharset( HttpHeaders headers ){
		Charset requestedCharset = null;
		List<String> acceptCharsetList = headers.getRequestHeader("Accept-Charset");
		String charsetList;
		String charsetArray[];
		// Without an Accept-Charset header the platform default charset is used.
		if (acceptCharsetList == null || acceptCharsetList.isEmpty()){
			context.setCharset( Charset.defaultCharset() );
			return;
		}
		// REMARK: for simplicity, only the first Accept-Charset header is considered        
		charsetList = acceptCharsetList.get( 0 );		
		charsetArray = charsetList.split(","); 

		String temp;
		// The loop returns during its first pass, so only the first listed charset counts:
		// 'utf-8;q=0.9, iso-8859-1' yields UTF-8.
		for( int i=0; i<charsetArray.length; i++){
			temp = charsetArray[i].trim();
			if ( temp.contains(";") ) {
				// REMARK: Not considering weighted q charset for simplicity
				temp = temp.substring( 0, temp.indexOf(";") ).trim();
			}
			// A wildcard accepts any charset, so the platform default is kept.
			if ( temp.equals(ACCEPT_ANY_HEADER) ){
				context.setCharset( Charset.defaultCharset() );
				return;
			}
			try {
				requestedCharset = Charset.forName( temp ); // forName() validates the charset
			} catch ( IllegalArgumentException e ) {
				// Charset.forName signals unknown or malformed names with IllegalArgumentException
				// subclasses, so a bad name falls back to the default instead of failing the
				// request.
				requestedCharset = Charset.defaultCharset();
			}
			context.setCharset( requestedCharset );
			return;
		}
		
		// Reached only when splitting yields no entries, for example when the header value is just
		// ','.
		context.setCharset( Charset.defaultCharset() );
		return;
	}
	
	protected String getBaseUri() {
		URI requestUri = uriInfo.getRequestUri();
		return requestUri.getScheme() + "://" + requestUri.getAuthority() + "/cloud/api";
	}
}

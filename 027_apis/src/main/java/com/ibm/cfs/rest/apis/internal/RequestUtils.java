package com.ibm.cfs.rest.apis.internal;

import com.ibm.cfs.util.Assertions;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Cookie;
import org.restlet.data.Preference;
import org.restlet.engine.header.Header;
import org.restlet.util.Series;

/**
 * Request utilities for REST request handlers in the API.
 */
public class RequestUtils {
	
	// Header attribute name.
	public static final String HEADER_ATTRIBUTE_NAME = "org.restlet.http.headers";

	// Header cookie key.
	public static final String HEADER_COOKIE_KEY  = "Cookie";
	
	// Draft spec version.
	public static final int DRAFT_SPEC_COOKIE_VERSION = 0;
	
	// Root path
	public static final String ROOT_PATH = "/";
	
	// Request memo.  Key for the request attribute holding the memos of the
	// original request.  This is Map<memokey,RequestMemo>
    private static final String REQUEST_MEMO_KEY = "com.ibm.cfs.rest.request.memos";

	/**
	 * Adds a response header.
	 * 
	 * @param response
	 *     Response component of a request/response operation.
	 * @param key
	 *     Header name.
	 * @param value
	 *     Header value.
	 */
	public static void addResponseHeader(Response response, String key, String value) {

		Assertions.assertNotNull(Response.class, "response", response);
		Assertions.assertNotNull(String.class,   "key", key);
		Assertions.assertNotNull(String.class,   "value", value);

		// Locking the response keeps concurrent callers from each creating a header series and
		// overwriting the other's headers.
		synchronized (response) {
			Map<String, Object> attrs = response.getAttributes();
			Series<Header> headers = (Series<Header>) attrs.get(HEADER_ATTRIBUTE_NAME);

			if (headers == null) {
				headers = new Series<Header>(Header.class);
			}

			// Values are trimmed, and adding the same key twice keeps both entries.
			headers.add(key, value.trim());

			// Stored back every time, so a newly created header series is attached.
			attrs.put(HEADER_ATTRIBUTE_NAME, headers);
		}
	}

	/**
	 * Retrieves request memos.
	 * 
	 * @param request
	 *     Original request.
	 * @return Map of memos.
	 */
	public static Map<String, RequestMemo> getRequestMemos(Request request) {
		Assertions.assertNotNull(Request.class, "request", request);
		
		// Null when no memo was ever set on the request. The cast is unchecked, and setRequestMemo
		// stores a Map<String, RequestMemo> here.
		return (Map<String, RequestMemo>) request.getAttributes().get(REQUEST_MEMO_KEY);
	}

	/**
	 * Retrieves the request memo entry associated with a key.
	 * 
	 * @param request
	 *     Original request.
	 * @param memoKey
	 *     Memo key.
	 * @return A memo object reference or null;
	 */
	public RequestMemo getRequestMemo(Request request, String memoKey) {
		Map<String, RequestMemo> memos = getRequestMemos(request);
		
		return (memos == null) ? null : memos.get(memoKey);
	}

	/**
	 * Either creates a new request memo or replaces an existing memo keyed by 
	 * the supplied memo key.
	 *     
	 * @param request
	 *     Request hosting the memo.
	 * @param memoKey
	 *     Key associated with the memo.
	 * @param memo
	 *     Actual memo to store. 
	 */
	public static void setRequestMemo(Request request, String memoKey, RequestMemo memo) {
	    
		Assertions.assertNotNull(Request.class,     "request", request);
		Assertions.assertNotNull(String.class,      "memoKey", memoKey);
		Assertions.assertNotNull(RequestMemo.class, "memo", memo);

		// Locking the request keeps two callers from each creating a map and losing one memo.
		synchronized (request) {
			Map<String, RequestMemo> memos = getRequestMemos(request); 

			// If no memos exist, allocate the initial memo map.
			if (memos == null) {
				// Replacing an existing key overwrites that memo; other keys are kept.
				memos = new HashMap<String, RequestMemo>();
			}

			// Store the memo.
			memos.put(memoKey, memo);
			
			// Associate the memo with the request.
			request.getAttributes().put(REQUEST_MEMO_KEY, memos);
		}
	}
	
	/**
	 * <p>
	 * Retrieves the value of the HTTP cookie corresponding to any of the 
	 * supplied names (keys).
	 * </p> 
	 * <p>
	 * The calling client can specify multiple key values, for instance both 
	 * the raw and the encoded cookie name.  
	 * </p>
     *
	 * @param cookies
	 *     Series of cookies on the input response.
	 * @param keys
	 *     Cookie name(s).
	 * @return A cookie value or null.
	 */
	public static String getCookieValue(Series<Cookie> cookies, String[] keys) {
		Assertions.assertNotNull(Series.class, 	"cookies", cookies);
		Assertions.assertNotNull(Array.class,  			"keys",    keys);

		// Scan the list of cookies ...
		for (Cookie cookie : cookies) {			

			// Scan the cookie name (key) and return the value if found.
			for (String key : keys) {
				// Cookies are scanned in order, so the first cookie matching any key wins,
				// whatever the key order. Names are compared case-sensitively.
				if (key.equals(cookie.getName())) {

					return cookie.getValue();
				}
			}
		}

		// Key not found.
		return null;
	}

	/**
	 * <p>
	 * Provided to support internet specification of cookie header names.
	 * </p>
	 * <p>
	 * This is not part of java.net.URLEncoder because this utilizes the restlet 
	 * native API CharacterSet.
	 * </p>
	 */
	public static class URLCodec {
		/**
		 * Tried in order by encode and decode. UTF-8 is always the last entry.
		 */
		private final List<CharacterSet> charSets = new ArrayList<CharacterSet>();

		public URLCodec() {
			this(CharacterSet.UTF_8);
		}
		
		public URLCodec(CharacterSet charSet) {
			Assertions.assertNotNull(CharacterSet.class, "charSet", charSet);
			
			// The wildcard names no real encoding, so UTF-8 stands in for it. For example,
			// ISO-8859-1 gives [ISO-8859-1, UTF-8], and UTF-8 gives just [UTF-8].
			if (CharacterSet.ALL.equals(charSet)) {
				charSets.add(CharacterSet.UTF_8);
			} else {
				charSets.add(charSet);

				if (!CharacterSet.UTF_8.equals(charSet)) {
					charSets.add(CharacterSet.UTF_8);
				}
			}
		}

		/**
		 * Only the wildcard adds an entry from the preferences; other preferred charsets are not
		 * added.
		 */
		public URLCodec(List<Preference<CharacterSet>> charSets) {
			Assertions.assertNotNull(Preference.class,      "charSets", charSets);

			// Insert the UTF_8 charset If wildcard is present.
			for (Preference<CharacterSet> cs : charSets) {
				if (CharacterSet.ALL.equals(cs)) {
					this.charSets.add(CharacterSet.UTF_8);
				}
			}

			// Always fall back to UTF-8.
			this.charSets.add(CharacterSet.UTF_8);
		}

		/**
		 * Encodes a string, using a cascade of charsets to find a match.  The 
		 * first charset that's successful wins.
		 * 
		 * @param str
		 *     String to encode.
		 * @return An encoded string or the original string provided.
		 */
		public String encode(String str) {
			Assertions.assertNotNull(String.class, "str", str); 

			for (CharacterSet charSet : charSets) {			
				try {
					// Returns on the first charset the JVM supports. URLEncoder turns a space into
					// "+", so "X Token" becomes "X+Token".
					return URLEncoder.encode(str, charSet.toString());
				}
				catch (UnsupportedEncodingException e) {
					// Ignore this exception.
				}
			}

			// If the input string does not support URI encoding strategies, we still have the input.
			return str;
		}

		/**
		 * Decodes a string, using a cascade of charsets to find a match.  The 
		 * first charset that's successful wins.
		 * 
		 * @param str
		 *     String to decode.
		 * @return An decoded string or the original string provided.
		 */
		public String decode(String str) {
			Assertions.assertNotNull(String.class, "str", str); 

			for (CharacterSet charSet : charSets) {			
				try {
					// Malformed escapes throw IllegalArgumentException from URLDecoder, which this
					// loop does not catch.
					return URLDecoder.decode(str, charSet.toString());
				}
				catch (UnsupportedEncodingException e) {
					// Ignore this exception.
				}
			}

			// If the input string does not support URI encoding strategies, we still have the input.
			return str;
		}
	}	

	/**
	 * <p>
	 * Retrieves the value of the HTTP header corresponding to any of the 
	 * supplied keys.
	 * </p> 
	 * <p>
	 * The calling client can specify multiple key values, for instance both 
	 * the raw and the encoded header field name.  
	 * </p>
     *
	 * @param header
	 *     Series of headers on the input request.
	 * @param keys
	 *     Header field name(s).
	 * @return A header value or null.
	 */
	public static String getHeaderValue(Series<Header> header, String[] keys) {
		// The header series itself is not checked and must be non-null.
		Assertions.assertNotNull(String.class, 	"keys",    keys);

		// Scan the header keys ...
		for (String key : keys) {
			// Case-insensitive lookup of the first header with this name. Keys are tried in order,
			// so the first key given wins.
			Header param = header.getFirst(key, true);
			if (param != null) {
				return param.getValue();
			}
		}

		// Key not found.
		return null;
	}

}

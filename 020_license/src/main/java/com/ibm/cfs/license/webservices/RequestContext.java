/*
 * Mutable holder for the locale and charset that a request asks for.
 */
package com.ibm.cfs.license.webservices;

import java.nio.charset.Charset;
import java.util.Locale;

public class RequestContext {

	private Locale desiredLocale;
	private Charset desiredCharset;

	public RequestContext() {
	}

	public RequestContext(final Locale locale) {
		this.desiredLocale = locale;
	}

	public final Locale getLocale() {
		// A null locale, whether from the no-argument constructor or from setLocale(null), falls
		// back to the JVM default.
		return (desiredLocale == null) ? Locale.getDefault() : desiredLocale;
	}

	public final void setLocale(Locale locale) {
		this.desiredLocale = locale;
	}

	public final Charset getCharset() {
		return desiredCharset;
	}

	public final void setCharset(Charset desiredCharset) {
		this.desiredCharset = desiredCharset;
	}

	public String toString() {
		// Prints the resolved locale and the raw charset, for example [en_US, UTF-8], or [en_US,
		// null] when no charset was set.
		return new StringBuilder().append("[").append(getLocale()).append(", ").append(getCharset()).append("]")
				.toString();
	}

}

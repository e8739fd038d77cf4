package com.ibm.cfs.services.base.notification.internal;

import java.util.Locale;

/**
 * The subject and body of an e-mail template as read for one locale.
 */
public class LocalizedEmail {

	private final String subject;
	private final String body;
	private final Locale locale;

	public LocalizedEmail(String subject, String body, Locale locale) {
		this.subject = subject;
		this.body = body;
		this.locale = locale;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public Locale getLocale() {
		return locale;
	}
}

/*
 * Carries a payment-authorization failure as a message key plus its LocalizedMessages bundle and
 * replacement values, so the text can be rendered later in any caller's locale. Each constructor
 * also logs the message in the JVM default locale at INFO level as soon as the exception is
 * created, whether or not it is ever thrown.
 */
package com.ibm.cfs.core.resources.billing;

import com.ibm.cfs.util.nls.CommonMessages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * Represents an exception raised during the authorization to make a payment.
 * 
 */

public class PaymentAuthorizationException extends Exception {
	private static final long serialVersionUID = 8908124755365562678L;
	private LocalizedMessages messages;
	private String messageKey;
	private Object[] replacements;

	public PaymentAuthorizationException(final Throwable cause, final LocalizedMessages messages, final String messageKey) {
		// A bare null passed to the varargs parameter makes replacements a null array, not an
		// array holding one null.
		this(cause, messages, messageKey, null);
	}

	public PaymentAuthorizationException(final Throwable cause, final LocalizedMessages messages, final String messageKey, final Object... replacements) {
		super(cause);
		
		// This logged text is looked up by key alone, so the replacements kept below are applied
		// only in getLocalizedMessage.
		final String adminMessage = messages.getString(Locale.getDefault(), messageKey);
		Logger.getAnonymousLogger().info(CommonMessages.EXCEPTION_PREFIX + this.getClass().getSimpleName() + " - "	+ adminMessage);
		
		this.messages = messages;
		this.messageKey = messageKey;
		this.replacements = replacements;
	}

	public PaymentAuthorizationException(final LocalizedMessages messages, final String messageKey) {
		// As at the other null varargs call, replacements ends up as a null array.
		this(messages, messageKey, null);
	}

	public PaymentAuthorizationException(final LocalizedMessages messages, final String messageKey, final Object... replacements) {
		super();
		
		final String adminMessage = messages.getString(Locale.getDefault(), messageKey, replacements);
		Logger.getAnonymousLogger().info(CommonMessages.EXCEPTION_PREFIX + this.getClass().getSimpleName() + " - "	+ adminMessage);

		this.messages = messages;
		this.messageKey = messageKey;
		this.replacements = replacements;
	}

	/**
	 * This is an overload taking a Locale, not an override of Throwable.getLocalizedMessage(); it
	 * re-resolves the stored key and replacements for the given locale on each call.
	 */
	public String getLocalizedMessage(final Locale locale) {
		return messages.getString(locale, messageKey, replacements);
	}
}

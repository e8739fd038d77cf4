package com.ibm.cfs.app.services.exceptions;

import com.ibm.cfs.app.impl.internal.Messages;
import com.ibm.cfs.util.nls.LocalizableRuntimeException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

/**
 * This is unchecked, so callers need not declare it. The request id is kept so a caller can follow
 * up on the pending request.
 */
public class ApprovalRequiredException extends LocalizableRuntimeException {

	private static final long serialVersionUID = 1L;

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private String requestId;

	private Locale locale;

    /**
     * Create a new approval required exception.
     * @param locale
     *            The locale used to display the exception message.
     * @param arg
     *            The id of the request required approval.
     */
    public ApprovalRequiredException(Locale locale, String arg) {
        // The request id is the only replacement argument for the "approval.required.exception"
        // message.
        super(MESSAGES, "approval.required.exception", new Object[] {arg});
        this.locale = locale;
        this.requestId = arg;
    }

	/**
	 * Get the request id for the approval required request
	 * @return the request id.
	 */
	public String getRequestId() {
		return requestId;
	}
	
    /**
     * Both message getters render in the locale captured at construction, not the JVM default
     * locale.
     */
    public String getMessage() {
        return getLocalizedMessage(locale);
    }

    public String getLocalizedMessage() {
        return super.getLocalizedMessage(locale);
    }
}

package com.ibm.cfs.vmware.client.exceptions;

import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Encapsulates each VMware Client exception
 */
public class VMWareAPIClientException extends LocalizableException {

	private static final long serialVersionUID = 1L;

	public VMWareAPIClientException(Throwable t, LocalizedMessages messages, String key) {
		this(t, messages, key, null);
	}

	public VMWareAPIClientException(Throwable t, LocalizedMessages messages, String key, Object ... replacements) {
		super(t, messages, key, replacements);
	}

	public VMWareAPIClientException(LocalizedMessages messages, String key) {
		this(messages, key, null);
	}

	public VMWareAPIClientException(LocalizedMessages messages, String key, Object ... replacements) {
		super(messages, key, replacements);
	}

	public String getDetailedMessage(Locale locale) {
		String msg = getLocalizedMessage(locale);
		Throwable cause = getCause();
		if (cause != null) {
			String causeMsg = null;

			// This will most likely be an Axis exception.
			// In order to avoid dependencies on the Axis API it's best to use
			// these methods to find the message.
			try {
				causeMsg = cause.getLocalizedMessage();
				if (causeMsg == null) {
					// This is an Axis exception
					Method method = cause.getClass().getMethod("getFaultString");
					causeMsg = (String) method.invoke(cause);
				}
			} catch (Exception e) {
				causeMsg = cause.getMessage();
			}

			if (causeMsg != null) {
				msg += ":" + causeMsg;
			}
		}

		return msg;
	}

}

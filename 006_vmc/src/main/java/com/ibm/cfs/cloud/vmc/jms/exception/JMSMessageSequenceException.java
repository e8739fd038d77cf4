package com.ibm.cfs.cloud.vmc.jms.exception;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.director.client.common.BrandingInfo;

/**
 * This exception is thrown when JMS messages are received out of sequence. For
 * example, when a message indicating completion of an activity is received
 * before the message indicating the start of that activity.
 */
public class JMSMessageSequenceException extends CloudException {
	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * @param errorMsg
	 *            error message
	 */
	public JMSMessageSequenceException (String errorMsg) {
		// The caller's text is passed as the first message argument and the branded VMControl name
		// as the second.
		super (Messages.getInstance(),
				"exception.vmc.jms.message.sequence",
				new Object[] { errorMsg, BrandingInfo.getInstance().getVMControlName() });
	}
}

package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.NotificationException;

import java.util.Locale;

/**
 * Represents the underlying technology for sending notifications
 */
public interface NotificationProvider {
	/**
	 * Determines if this provider should be used 
	 * 
	 * @return true always if not overridden
	 */
	public boolean isEnabled();
	
	/**
	 * Request the underlying technology to send the notification with the content and message IDs provided
	 * 
	 * @param locale The locale to use when formatting the notification
	 * @throws NotificationException If any error occurred
	 */
	public void sendNotification(final Locale locale)
			throws NotificationException;	
	
	/**
	 * Add a textual replacement parameter to the notification body. The character '*' is reserved and will not work
	 * 
	 * @param toBeReplaced The value to be replaced in the message after loading
	 * @param replacement The value to replace with
	 */
	public void addTextualReplacement(final String toBeReplaced, String replacement);
}

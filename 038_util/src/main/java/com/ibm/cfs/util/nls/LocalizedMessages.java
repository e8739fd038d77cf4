/*
 * Message catalog over a ResourceBundle base name and class loader: getString looks up a key for a
 * locale, follows a redirect into CommonMessages when the stored value begins with common., then
 * fills placeholders with MessageFormat. getDetailedMessage does the same for the key and appends
 * the key.explanation and key.response entries on new lines when present. A missing main key
 * yields the key wrapped in exclamation marks instead of an exception.
 */
package com.ibm.cfs.util.nls;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedMessages {

  public static final String CFS_MESSAGE_PREFIX = "CYX";

  public static final String CFS_RESPONSE_SUFFIX = ".response";

  public static final String CFS_EXPLANATION_SUFFIX = ".explanation";

	/**
	 * Platform line separator placed between the message, explanation and response parts.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator");
	
	private ClassLoader classLoader;
	
	private String baseName;
	
	public LocalizedMessages(ClassLoader classLoader, String baseName){
		this.classLoader = classLoader;
		this.baseName = baseName;
	}
	
    /**
     * Return the registered message
     * @param key
     */
    public String getString(String key){
    	return getString(Locale.getDefault(), key);
	}
	
	/**
     * Return the registered message
	 * @param key
	 * @param subsitutions
	 */
	public String getString(String key, Object... subsitutions){
		return getString(Locale.getDefault(), key, subsitutions);
	}
	
    /**
     * Return the registered message
     * @param locale
     * @param key
     */
    public String getString(Locale locale, String key){
    	return getString(locale, key, (Object[])null);
	}
	
	/**
     * Return the registered message
     * @param locale
	 * @param key
	 * @param subsitutions
	 */
	public String getString(Locale locale, String key, Object... subsitutions){
		if (locale == null) {
			locale = Locale.getDefault();
		}
		
		try{
			String value = ResourceBundle.getBundle(baseName, locale, classLoader).getString(key);
			// A value such as common.exception.prefix is treated as a key into CommonMessages,
			// which resolves it in the default locale with no arguments; the result is then
			// formatted here with this call's substitutions.
			if (value.startsWith(CommonMessages.COMMON_MGG_PREFIX)) {
				value = CommonMessages.getInstance().getString(value.trim());
			}
			// MessageFormat treats single quotes as escapes, so a literal apostrophe in an entry
			// must be doubled; null substitutions leave {n} as text.
			return MessageFormat.format(value, subsitutions);
		}catch(MissingResourceException e){
			// Example: unknown key app.missing returns !app.missing!, a visible marker rather than
			// an exception.
			return new StringBuilder().append('!').append(key).append('!').toString(); 
		}
	}
	
	public String getDetailedMessage(String key) {
		return getDetailedMessage(Locale.getDefault(), key);
	}
	
	public String getDetailedMessage(String key, Object... subsitutions){
		return getDetailedMessage(Locale.getDefault(), key, subsitutions);
	}
	
	public String getDetailedMessage(Locale locale, String key) {
		return getDetailedMessage(locale, key, (Object[])null);
	}
	
	public String getDetailedMessage(Locale locale, String key, Object... subsitutions){
		if (locale == null) {
			locale = Locale.getDefault();
		}
		
		try{
			StringBuilder detailedMessage = new StringBuilder(256);

			String value = ResourceBundle.getBundle(baseName, locale, classLoader).getString(key);
			if (value.startsWith(CommonMessages.COMMON_MGG_PREFIX)) {
				value = CommonMessages.getInstance().getString(value.trim());
			}
			detailedMessage.append(MessageFormat.format(value, subsitutions));
			// A missing explanation leaves this block at once, so the response is appended only
			// when the explanation entry exists; the main message is still returned.
			try {
				value = ResourceBundle.getBundle(baseName, locale, classLoader).getString((key + CFS_EXPLANATION_SUFFIX));
				if (value.startsWith(CommonMessages.COMMON_MGG_PREFIX)) {
					value = CommonMessages.getInstance().getString(value.trim());
				}
				// Empty entries add nothing, not even a line separator.
				if ((value != null) && (value.length() > 0)){
					detailedMessage.append(NEW_LINE);
					detailedMessage.append(MessageFormat.format(value, subsitutions));
				}
			
				value = ResourceBundle.getBundle(baseName, locale, classLoader).getString((key + CFS_RESPONSE_SUFFIX));
				if (value.startsWith(CommonMessages.COMMON_MGG_PREFIX)) {
					value = CommonMessages.getInstance().getString(value.trim());
				}
				if ((value != null) && (value.length() > 0)) {
					detailedMessage.append(NEW_LINE);
					detailedMessage.append(MessageFormat.format(value, subsitutions));
				}
			} catch (MissingResourceException err) {
				// explanation and response are optional
			}
			return detailedMessage.toString();
		}catch(MissingResourceException e){
			return new StringBuilder().append('!').append(key).append('!').toString(); 
		}
	}
	
	/**
	 * Parses a String using the format: message_id : message_text
	 * @param message The message string to parse 
	 * @return The message bean
	 */
	public MessageBean parseMessageString(String message){
		// Example: CYX1234E: Disk full gives id CYX1234E and text Disk full; input without the CYX
		// prefix or a colon keeps the whole string as text with a null id, and null input gives
		// both null.
		String messageText = message;
		String messageId = null;
		if(message != null && message.startsWith(CFS_MESSAGE_PREFIX) && message.indexOf(':') >= 0){
			messageId = message.substring(0, message.indexOf(':'));
			messageText = message.substring(message.indexOf(':') + 1).trim();
		}
		return new MessageBean(messageId, messageText);
	}
	
	/**
	 * Inner non-static class, so code outside this type needs an enclosing instance, as in
	 * catalog.new MessageBean(id, text).
	 */
	public class MessageBean{
		private String id;
		private String message;
		
		public MessageBean(String id, String message){
			this.id = id;
			this.message = message;
		}
		
		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}

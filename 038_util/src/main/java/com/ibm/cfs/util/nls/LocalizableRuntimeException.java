/*
 * Unchecked base that holds a catalog, message key and format arguments and resolves message,
 * explanation and response per locale from key, key.explanation and key.response. There is no
 * plain-text constructor, so getLocalizedMessage() has no fallback branch. Construction logs the
 * default-locale message with the shared exception prefix and runtime class name.
 */
package com.ibm.cfs.util.nls;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * A runtime exception which supports detailed (explanation and response) messages.
 */
public class LocalizableRuntimeException extends RuntimeException implements LocalizableDetailedException {

  private static final long serialVersionUID = 1L;

  protected LocalizedMessages messages;

  protected String messageKey;

  protected Object[] replacements;

  public LocalizableRuntimeException(Throwable cause, LocalizedMessages messages, String messageKey) {
    this(cause, messages, messageKey, (Object[])null);
  }

  public LocalizableRuntimeException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
    super(cause);
    String adminMessage = messages.getString(Locale.getDefault(), messageKey);
    // Logger.fine discards the record when FINE is disabled, but the message is still formatted
    // first.
    Logger.getAnonymousLogger().fine(CommonMessages.EXCEPTION_PREFIX + getClass().getSimpleName() + " - " + adminMessage);
    this.messages = messages;
    this.messageKey = messageKey;
    this.replacements = replacements;
  }

  public LocalizableRuntimeException(LocalizedMessages messages, String messageKey) {
    this(messages, messageKey, (Object[])null);
  }

  public LocalizableRuntimeException(LocalizedMessages messages, String messageKey, Object... replacements) {
    String adminMessage = messages.getString(Locale.getDefault(), messageKey, replacements);
    Logger.getAnonymousLogger().fine(CommonMessages.EXCEPTION_PREFIX + getClass().getSimpleName() + " - " + adminMessage);
    this.messages = messages;
    this.messageKey = messageKey;
    this.replacements = replacements;
  }

  /**
   * Returns the localized message
   * 
   * @param locale
   */
  public String getLocalizedMessage(Locale locale) {
    // Replacements may be null, in which case placeholders stay as literal {n} text.
    return messages.getString(locale, messageKey, replacements);
  }

  /**
   * @see java.lang.Throwable#getLocalizedMessage()
   */
  public String getLocalizedMessage() {
    return getLocalizedMessage(Locale.getDefault());
  }

  /**
   * Return the explanation
   * 
   * @param locale
   */
  public String getExplanation(Locale locale) {
    // Example: key K reads K.explanation from the bundle; if absent, it returns !K.explanation!.
    return messages.getString(locale, (messageKey + LocalizedMessages.CFS_EXPLANATION_SUFFIX), replacements);
  }

  /**
   * Return the explanation for the default locale
   */
  public String getExplanation() {
    return getExplanation(Locale.getDefault());
  }

  /**
   * Return the response
   * 
   * @param locale
   */
  public String getResponse(Locale locale) {
    // Uses the same arguments as the message, so one array serves all three texts.
    return messages.getString(locale, (messageKey + LocalizedMessages.CFS_RESPONSE_SUFFIX), replacements);
  }

  /**
   * Return the response for the default locale
   */
  public String getResponse() {
    return getResponse(Locale.getDefault());
  }

}

/*
 * Checked exception whose explanation and response texts take in a localizable cause: its own
 * format arguments are followed by the cause's message, explanation and response, so one catalog
 * entry can describe the whole chain through extra placeholders. Catalog-based constructors then
 * compute both texts in the default locale and log them at FINE; the two plain-string constructors
 * skip that and store no catalog.
 */
package com.ibm.cfs.util.nls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * An exception which supports detailed (explanation and response) messages. This consolidates all message key
 * context for the composite hierarchy at this level.
 */
public class LocalizableCompositeException extends LocalizableException {
  private static final long serialVersionUID = 1L;

  public LocalizableCompositeException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
    super(cause, messages, messageKey, replacements);
    // Must come after super(), which stores the catalog, key and arguments these lookups read.
    logExplanationResponse();
  }

  public LocalizableCompositeException(Throwable cause, LocalizedMessages messages, String messageKey) {
    this(cause, messages, messageKey, (Object[])null);
  }

  public LocalizableCompositeException(LocalizedMessages messages, String messageKey, Object... replacements) {
    super(messages, messageKey, replacements);
    logExplanationResponse();
  }

  public LocalizableCompositeException(LocalizedMessages messages, String messageKey) {
    this(messages, messageKey, (Object[])null);
  }

  public LocalizableCompositeException(String message, Throwable cause) {
    super(message, cause);
  }

  public LocalizableCompositeException(String message) {
    super(message);
  }

  /**
   * @see com.ibm.cfs.util.nls.LocalizableException#getExplanation(java.util.Locale)
   */
  @Override
  public String getExplanation(Locale locale) {
    // A fresh list receives the cause texts, so the stored replacements array is never altered.
    List<Object> replacementList = new ArrayList<Object>();
    if (replacements != null) {
      replacementList.addAll(Arrays.asList(replacements));
    }

    Throwable causedBy = getCause();
    // Example: replacements [disk1] plus a localizable cause give [disk1, cause message, cause
    // explanation, cause response], so the entry uses {0} for disk1 and {1} to {3} for the cause;
    // any other cause adds nothing.
    if ((causedBy != null) && (causedBy instanceof LocalizableDetailedException)) {
      LocalizableDetailedException localizedCause = (LocalizableDetailedException)causedBy;
      replacementList.add(localizedCause.getLocalizedMessage(locale));
      replacementList.add(localizedCause.getExplanation(locale));
      replacementList.add(localizedCause.getResponse(locale));
    }

    // For key K this reads K.explanation; if absent, the result is the marker !K.explanation!, not
    // null.
    return messages.getString(locale, (messageKey + LocalizedMessages.CFS_EXPLANATION_SUFFIX), replacementList.toArray());
  }

  /**
   * @see com.ibm.cfs.util.nls.LocalizableException#getExplanation()
   */
  @Override
  public String getExplanation() {
    return getExplanation(Locale.getDefault());
  }

  /**
   * @see com.ibm.cfs.util.nls.LocalizableException#getResponse(java.util.Locale)
   */
  @Override
  public String getResponse(Locale locale) {
    // Same argument layout as getExplanation, so both entries share placeholder numbering.
    List<Object> replacementList = new ArrayList<Object>();
    if (replacements != null) {
      replacementList.addAll(Arrays.asList(replacements));
    }

    Throwable causedBy = getCause();
    if ((causedBy != null) && (causedBy instanceof LocalizableDetailedException)) {
      LocalizableDetailedException localizedCause = (LocalizableDetailedException)causedBy;
      replacementList.add(localizedCause.getLocalizedMessage(locale));
      replacementList.add(localizedCause.getExplanation(locale));
      replacementList.add(localizedCause.getResponse(locale));
    }

    return messages.getString(locale, (messageKey + LocalizedMessages.CFS_RESPONSE_SUFFIX), replacementList.toArray());
  }

  /**
   * @see com.ibm.cfs.util.nls.LocalizableException#getResponse()
   */
  @Override
  public String getResponse() {
    return getResponse(Locale.getDefault());
  }

  /**
   * Both lookups run even when FINE is off; a missing entry still logs, because its !key! marker
   * is non-empty.
   */
  private void logExplanationResponse() {
    // logged at 'FINE' level
    String explanation = getExplanation(Locale.getDefault());
    String response = getResponse(Locale.getDefault());
    if ((explanation != null) && (explanation.length() > 0)) {
      Logger.getAnonymousLogger().fine(explanation);
    }
    if ((response != null) && (response.length() > 0)) {
      Logger.getAnonymousLogger().fine(response);
    }
  }
}

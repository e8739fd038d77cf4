/*
 * Unchecked counterpart of LocalizableCompositeException: explanation and response lookups append
 * a localizable cause's message, explanation and response after the exception's own format
 * arguments, so catalog entries can present the whole chain. Each constructor ends by computing
 * both texts in the default locale and logging the non-empty ones at FINE. The two shorter
 * constructors pass a null argument array, which leaves the list holding only cause texts, if any.
 */
package com.ibm.cfs.util.nls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * A runtime exception which supports detailed (explanation and response) messages. This consolidates all
 * message key context for the composite hierarchy at this level.
 */
public class LocalizableRuntimeCompositeException extends LocalizableRuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * @see com.ibm.cfs.util.nls.LocalizableRuntimeException#LocalizableRuntimeException(java.lang.Throwable, com.ibm.cfs.util.nls.LocalizedMessages,
   *      java.lang.String, java.lang.Object[])
   */
  public LocalizableRuntimeCompositeException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
    super(cause, messages, messageKey, replacements);
    // Must follow super(), which stores the catalog, key and arguments the logging lookups depend
    // on.
    logExplanationResponse();
  }

  /**
   * @see com.ibm.cfs.util.nls.LocalizableRuntimeException#LocalizableRuntimeException(java.lang.Throwable, com.ibm.cfs.util.nls.LocalizedMessages,
   *      java.lang.String)
   */
  public LocalizableRuntimeCompositeException(Throwable cause, LocalizedMessages messages, String messageKey) {
    this(cause, messages, messageKey, (Object[])null);
  }

  /**
   * @see com.ibm.cfs.util.nls.LocalizableRuntimeException#LocalizableRuntimeException(com.ibm.cfs.util.nls.LocalizedMessages, java.lang.String,
   *      java.lang.Object[])
   */
  public LocalizableRuntimeCompositeException(LocalizedMessages messages, String messageKey, Object... replacements) {
    super(messages, messageKey, replacements);
    logExplanationResponse();
  }

  /**
   * @see com.ibm.cfs.util.nls.LocalizableRuntimeException#LocalizableRuntimeException(com.ibm.cfs.util.nls.LocalizedMessages,
   *      java.lang.String)
   */
  public LocalizableRuntimeCompositeException(LocalizedMessages messages, String messageKey) {
    this(messages, messageKey, (Object[])null);
  }

  /**
   * @see com.ibm.cfs.util.nls.LocalizableRuntimeException#getExplanation(java.util.Locale)
   */
  @Override
  public String getExplanation(Locale locale) {
    // A new list, not the stored array, receives the cause texts, so replacements keeps its
    // original length across repeated calls.
    List<Object> replacementList = new ArrayList<Object>();
    if (replacements != null) {
      replacementList.addAll(Arrays.asList(replacements));
    }

    Throwable causedBy = getCause();
    // Example: no own arguments and a localizable cause give [message, explanation, response] at
    // indexes 0 to 2; with two own arguments the cause texts shift to {2} through {4}.
    if ((causedBy != null) && (causedBy instanceof LocalizableDetailedException)) {
      LocalizableDetailedException localizedCause = (LocalizableDetailedException)causedBy;
      replacementList.add(localizedCause.getLocalizedMessage(locale));
      replacementList.add(localizedCause.getExplanation(locale));
      replacementList.add(localizedCause.getResponse(locale));
    }

    // A key absent from the bundle returns !key.explanation!, never null, so callers need no null
    // check.
    return messages.getString(locale, (messageKey + LocalizedMessages.CFS_EXPLANATION_SUFFIX), replacementList.toArray());
  }

  /**
   * @see com.ibm.cfs.util.nls.LocalizableRuntimeException#getExplanation()
   */
  @Override
  public String getExplanation() {
    return getExplanation(Locale.getDefault());
  }

  /**
   * @see com.ibm.cfs.util.nls.LocalizableRuntimeException#getResponse(java.util.Locale)
   */
  @Override
  public String getResponse(Locale locale) {
    // The argument list is assembled exactly as in getExplanation, so both texts share one
    // placeholder layout.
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

    // Resolved against the key plus .response with the combined arguments.
    return messages.getString(locale, (messageKey + LocalizedMessages.CFS_RESPONSE_SUFFIX), replacementList.toArray());
  }

  /**
   * @see com.ibm.cfs.util.nls.LocalizableRuntimeException#getResponse()
   */
  @Override
  public String getResponse() {
    return getResponse(Locale.getDefault());
  }

  /**
   * Missing entries come back as the non-empty !key! marker, so a key lacking explanation or
   * response text still logs that marker; both lookups run whether or not FINE is enabled.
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

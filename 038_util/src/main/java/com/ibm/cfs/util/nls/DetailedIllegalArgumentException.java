/*
 * Unchecked exception for rejected arguments carrying a message key, optional format arguments and
 * cause; through LocalizableRuntimeCompositeException it logs explanation and response at FINE on
 * construction and folds a localizable cause's texts into its own.
 */
package com.ibm.cfs.util.nls;

/**
 * A detailed <code>IllegalArgumentException</code>.
 */
public class DetailedIllegalArgumentException extends LocalizableRuntimeCompositeException {
  private static final long serialVersionUID = -2102020028541508580L;

  public DetailedIllegalArgumentException(LocalizedMessages messages, String messageKey) {
    super(messages, messageKey);
  }

  public DetailedIllegalArgumentException(LocalizedMessages messages, String messageKey, Object... replacements) {
    super(messages, messageKey, replacements);
  }

  public DetailedIllegalArgumentException(Throwable cause, LocalizedMessages messages, String messageKey, Object... replacements) {
    super(cause, messages, messageKey, replacements);
  }

  public DetailedIllegalArgumentException(Throwable cause, LocalizedMessages messages, String messageKey) {
    super(cause, messages, messageKey);
  }
}

/*
 * Eagerly built singleton of localized messages, read from the "nls.messages" bundle.
 */
package com.ibm.cfs.director.client.common.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

public class Messages extends LocalizedMessages {
  private final static String NLS_MESSAGES = "nls.messages";
  private static final Messages INSTANCE = new Messages();

  /** Private Constructor to prevent new instantiation */
  private Messages() {
    // The bundle is resolved with this class's own class loader.
    super(Messages.class.getClassLoader(), NLS_MESSAGES);
  }

  public static LocalizedMessages getInstance() {
    return INSTANCE;
  }

}

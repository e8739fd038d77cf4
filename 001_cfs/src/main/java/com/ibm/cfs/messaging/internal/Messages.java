package com.ibm.cfs.messaging.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * A convenience class used to return the localized message of a given key.
 *
 */
public class Messages extends LocalizedMessages {

  private final static String NLS_MESSAGES = "nls.messages"; //$NON-NLS-1$

  private final static Messages INSTANCE = new Messages();

  private Messages() {
    // load messages specific to messaging
    super(Messages.class.getClassLoader(), NLS_MESSAGES);
  }

  public static LocalizedMessages getInstance() {
    return INSTANCE;
  }
}

/*
 * Checked exception for client-side failures, carrying a message and optionally the underlying
 * cause.
 */
package com.ibm.cfs.director.client.common.exceptions;

public class DirectorClientException extends Exception {

  private static final long serialVersionUID = 1L;
  public DirectorClientException(String msg) {
    super(msg);
  }
  public DirectorClientException(String msg, Throwable throwable) {
    super(msg, throwable);
  }
}

package com.ibm.cfs.director.client.common.exceptions;

/**
 * Thrown if the method is not implemented in this version of the component REST
 * API.
 */
public class NotImplementedException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * Unchecked, so callers need not declare it.
   */
  public NotImplementedException() {
    super("This service is not provided in this implementation of the REST API.");
  }

  /**
   * implementedIn is appended to the message as given, so null prints as "null".
   */
  public NotImplementedException(String implementedIn) {
    super("This service is not implemented in this implementation of the the REST API. The service is implemented in version "+ implementedIn);
  }
}

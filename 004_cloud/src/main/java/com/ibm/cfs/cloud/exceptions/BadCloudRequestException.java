/*
 * Signals that a cloud rejected a request. The status code and error text are kept so the message
 * can be rebuilt later.
 */
package com.ibm.cfs.cloud.exceptions;

import com.ibm.cfs.cloud.internal.Messages;

public class BadCloudRequestException extends CloudException {

    private static final long serialVersionUID = 1L;
	private int status;
	private String errorMessage;

	  public BadCloudRequestException(int status, String errorMsg){
		super(Messages.getInstance(),"exception.badcloudrequest", status, errorMsg);
		this.status = status;
		this.errorMessage = errorMsg;
	  }
	  
	  public int getStatus(){
		  return this.status;
	  }

	  public String getLocalizedMessage() {
		  // Uses the same key and the same two arguments as the constructor, but asks the bundle
		  // for the detailed form of the message.
		  return Messages.getInstance().getDetailedMessage("exception.badcloudrequest", new Object[] { status, errorMessage });
	  }
}

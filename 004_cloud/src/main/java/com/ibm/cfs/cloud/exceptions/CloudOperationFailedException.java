/*
 * Wraps the Results of a failed cloud operation. They are passed as the only message argument and
 * kept for callers to inspect.
 */
package com.ibm.cfs.cloud.exceptions;

import com.ibm.cfs.cloud.Results;
import com.ibm.cfs.cloud.internal.Messages;

public class CloudOperationFailedException extends CloudException {
	  private static final long serialVersionUID = 1L;
	  private Results results;
	  
	  public CloudOperationFailedException(Results results){
		super(Messages.getInstance(), "exception.cloudoperation.failed", results);
		this.results = results;
	  }
	  
	  public Results getResults(){
		return this.results;
	  }
}
